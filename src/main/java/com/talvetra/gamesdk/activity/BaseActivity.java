/*
 * Declares an activity base class that adds nothing and inherits everything from
 * AsyncTaskActivity.
 */
package com.talvetra.gamesdk.activity;

import com.talvetra.gamesdk.trade.AsyncTaskActivity;

public class BaseActivity extends AsyncTaskActivity {}
