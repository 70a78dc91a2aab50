package com.jalladex.service;

import android.os.Handler;

/**
 * The worker BlinkTask sends its messages to. Nothing creates it and its purpose is not visible
 * in the code: it holds only the handler BlinkTask uses.
 */
final class WS {
	Handler handler;
}
