// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshChatListView (a locally extended
// Android-PullToRefresh): pull-to-refresh around a ChatListView, inflated from XML.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshChatListView extends PullToRefreshAdapterViewBase<ChatListView> {

    public PullToRefreshChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ChatListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ChatListView(context, attrs);
    }
}
