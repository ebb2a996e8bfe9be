/*
 * Runs WXEntryActivity's handling unchanged under a second activity name.
 */
package com.zalvidor.main.wxapi;

public class WXPayEntryActivity extends WXEntryActivity {
}
