/*
 * Static registry of Handlers by key. The message screen registers under "messageActivity", and
 * its entry is gone after destroy.
 */
package com.elvevio.jybusinessbox.context;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class AppContext {
	/** 界面的Handler,供其它地方发消息刷新界面 */
	public static Map<String, Handler> handlerMap = new HashMap<String, Handler>();
}
