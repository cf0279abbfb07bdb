package com.bigkoo.alertview;

/**
 * Stand-in for the alert view library's click callback: destructive buttons from 0, cancel is -1.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
