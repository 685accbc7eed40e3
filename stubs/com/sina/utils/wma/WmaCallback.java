/*
 * Stand-in for the SMS library's callback interface (com.sina.utils.wma), which cannot be had.
 * Only the member the game implements is declared.
 */
package com.sina.utils.wma;

public interface WmaCallback
{
    /**
     * Tells the result of a send: success is true when the message went out and was paid for.
     */
    void onSendResult(String url, String addr, String msg, boolean success);
}
