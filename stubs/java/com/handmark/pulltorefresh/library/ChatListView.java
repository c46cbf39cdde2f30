// Stand-in for com.handmark.pulltorefresh.library.ChatListView (a locally extended
// Android-PullToRefresh): the ListView of chat lines inside PullToRefreshChatListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChatListView extends ListView {

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
