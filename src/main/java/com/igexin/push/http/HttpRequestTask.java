/*
 * Runs one HTTP request on a background task thread with Apache HttpClient, choosing GET or POST
 * from the request data it was built with. Results go back through that data object: a 200 body is
 * passed to onResponse, and the object is then posted and dispatched through the shared
 * EventDispatcher. Any failure goes to onError and is then rethrown. The request and client are
 * kept in fields so release can abort a call in flight, and the finally block shuts down the
 * client's connection manager whenever a client was created.
 */
package com.igexin.push.http;

import com.igexin.base.core.event.EventDispatcher;
import com.igexin.base.core.task.BaseTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequestTask
  extends BaseTask
{
  /**
   * Created only inside run and cleared by release; the finally block reads it to close
   * connections.
   */
  public HttpClient client;
  public HttpRequestData params;
  /**
   * Set before execute so that release, called from another thread, can abort a request that is
   * blocking.
   */
  public HttpRequestBase request;
  
  public HttpRequestTask(HttpRequestData params)
  {
    super(0);
    this.params = params;
  }
  
  @Override
  public void cancel()
  {
    // Only sets the flag; unlike release, it does not abort a request that is already running.
    this.cancelled = true;
  }
  
  @Override
  public void release()
  {
    super.release();
    if (this.request != null) {
      this.request.abort();
    }
    this.client = null;
  }
  
  @Override
  public final int getType()
  {
    return -2147483639;
  }
  
  @Override
  protected void onPrepare() {}
  
  @Override
  public final void run()
  {
    try
    {
      super.run();
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      // With no params or no url the task does nothing, and no client is created.
      if ((this.params != null) && (this.params.url != null))
      {
        this.client = new DefaultHttpClient();
        HttpResponse response;
        try
        {
          // GET when there is no body, POST otherwise
          if ((this.params.body == null) && (this.params.bodyStream == null))
          {
            HttpGet get = new HttpGet(URI.create(this.params.url));
            this.request = get;
            response = this.client.execute(get);
          }
          else
          {
            HttpPost post = new HttpPost(URI.create(this.params.url));
            this.request = post;
            // A supplied stream takes priority over the byte array, and its length comes from
            // bodyLength instead of being measured.
            if (this.params.bodyStream != null)
            {
              InputStream stream = this.params.bodyStream;
              post.setEntity(new InputStreamEntity(stream, this.params.bodyLength));
            }
            else
            {
              ByteArrayInputStream stream = new ByteArrayInputStream(this.params.body);
              post.setEntity(new InputStreamEntity(stream, this.params.body.length));
            }
            response = this.client.execute(post);
          }
        }
        catch (Exception e)
        {
          this.params.onError(e);
          // onError runs first so the caller is told even though the exception then escapes run.
          throw e;
        }
        // Any status other than 200, even another 2xx such as 204, counts as failure, and the body
        // is not read.
        if (response.getStatusLine().getStatusCode() != 200)
        {
          Exception e = new Exception("Http response code is : " + response.getStatusLine().getStatusCode());
          this.params.onError(e);
          throw e;
        }
        try
        {
          this.params.onResponse(EntityUtils.toByteArray(response.getEntity()));
          // The filled-in params object is itself the event that is queued and then dispatched.
          EventDispatcher.getInstance().post(this.params);
          EventDispatcher.getInstance().dispatch();
        }
        catch (Exception e)
        {
          this.params.onError(e);
          throw e;
        }
      }
    }
    catch (Throwable t)
    {
      // The helper never returns, so checked exceptions such as IOException leave run unchanged
      // even though run cannot declare them.
      throw rethrowUnchecked(t);
    }
    finally
    {
      HttpClient done = this.client;
      if (done != null) {
        done.getConnectionManager().shutdown();
      }
    }
  }
  
  // Rethrows a checked throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at the call site, so the erased cast lets the original
    // throwable pass through untouched.
    throw (T) thrown;
  }
}
