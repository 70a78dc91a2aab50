package com.jalladex.listener;

import android.content.Intent;

public interface IntentListener{
	void onIntent(Intent intent);
}
