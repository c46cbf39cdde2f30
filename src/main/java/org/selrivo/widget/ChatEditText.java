/*
 * An EditText that reports paste actions to a Handler and can pass the back key to a listener
 * before the input method takes it. A host calls setHandler, and for back handling sets both a
 * listener and the isProcessingBack flag.
 */
package org.selrivo.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

//自定义聊天输入框
public class ChatEditText extends EditText {
	
	private Handler mHandler = null;
	private final Context context;
	
	public ChatEditText(Context context){
		super(context);
		this.context = context;
	}
	
	public ChatEditText(Context context ,AttributeSet set){
		super(context, set);
		this.context = context;
	}
	
	public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	boolean isProcessingBack = false;
	OnBackPressListener mOnBackPressListener;
	public void setOnBackPressListener( OnBackPressListener listener){
		mOnBackPressListener = listener;
	}
	
	public boolean isProcessingBack(){
		return isProcessingBack;
	}

	public void setProcessingBack(boolean isProcessingBack) {
		this.isProcessingBack = isProcessingBack;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		
		// The default cut, copy or paste runs before the hook, so the text already reflects the
		// action when the hook fires. The super result is returned unchanged.
		boolean isTrue = super.onTextContextMenuItem(id);
		switch (id) {
			case android.R.id.cut:
				onTextCut();
				break;
			case android.R.id.copy:
				onTextCopy();
				break;
			case android.R.id.paste:
				onTextPaste();
				break;
			default:
				break;
		}
		return isTrue;
	}
	
	public void onTextCut(){}
	
	public void onTextCopy(){}
	
	public void onTextPaste(){
		
		// Without a Handler, pastes go unreported.
		if( mHandler != null ){
			MyUtil.gotoHandler(MyHttpConnection.PasteRefresh, 0, "", mHandler);
		}
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		 // Back is intercepted only when the flag is on and a listener exists, and the listener's
		 // return value becomes the result. Every other key, and back with no listener, goes to
		 // dispatchKeyEvent.
		 if (isProcessingBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
           if( mOnBackPressListener != null ){
			    return mOnBackPressListener.onBackPressed();
		   }
        }
		return super.dispatchKeyEvent(event);
	}

	public interface OnBackPressListener{
		boolean onBackPressed();
	}
}
