// Stand-in for the Umeng update SDK's UpdateResponse: the update info the glue reads (version).
package com.umeng.update;

public class UpdateResponse {

	public String version;
}
