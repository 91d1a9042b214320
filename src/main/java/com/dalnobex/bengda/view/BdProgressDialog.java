/*
 * A modal progress dialog for a BaseActivity that shows a description text and a progress bar.
 * onCreate inflates progress_view and finds both views, and Dialog runs it on the first show. That
 * is why setText, setType and setMessage must come after show() or DialogCreate(), which shows the
 * dialog and returns it for chaining. show() and cancel() pass the two views to an optional
 * OnDialogListener. setEnbleBack(true) makes the back key do nothing, and touches are consumed
 * while the dialog is showing.
 */
package com.dalnobex.bengda.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;

public class BdProgressDialog extends Dialog
{
	BaseActivity mContext;
    private TextView mtextDescription;
    private ProgressBar mProgressBar;
    private boolean isBackPressed=false;
    private OnDialogListener mListener;
    public BdProgressDialog(BaseActivity context)
	{
		super(context, R.style.MyDialog);
		this.mContext = context;
	}

     /** callbacks invoked when the dialog is shown or cancelled **/
    public interface OnDialogListener{
    	void onShow(TextView textDescription,ProgressBar progressBar);
    	void onCancel(TextView textDescription,ProgressBar progressBar);
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super is never called, so Dialog's default touch handling, including cancel on an
		// outside touch, never runs while this dialog is showing.
		return isShowing();
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.progress_view);
		mtextDescription=(TextView) findViewById(R.id.progressDescription);
		mProgressBar=(ProgressBar) findViewById(R.id.progressBar);
	}
	
	   public BdProgressDialog DialogCreate()
	   {
		    show();
		    return this;
	   }
	    //when true, the back key does not close the dialog
	    public void setEnbleBack(boolean isCancle)
        {
			// When isCancle is true, onBackPressed skips super, so Dialog's default back handling,
			// which cancels the dialog, is not reached.
			isBackPressed=isCancle;
        }
	    @Override
	public void onBackPressed() {
		if (!isBackPressed) {
			super.onBackPressed();
		}
	}
    @Override
	public void dismiss() {
		// Calling dismiss on a dialog that is not showing does nothing, so repeat calls make no
		// change.
		if (isShowing()) {
			super.dismiss();
		}
	}
	

    @Override
    public void show() {
    	super.show();
    	// The listener runs after super.show(), so onCreate has already set the views it receives.
    	if(mListener!=null)
    		mListener.onShow(mtextDescription, mProgressBar);
    }
    
    public void setMessage(String msg)
    {
    	// A null message keeps the current text. Unlike setType, this leaves the progress bar
    	// visibility as it is.
    	if(msg!=null)
    	 mtextDescription.setText(msg);
    }
    
    public BdProgressDialog setText(String msg)
    {
    	 setType(msg);
    	 return this;
    }
    /**
     * Shows the progress bar and sets the description text.
     * @param msg
     * @return
     */
    public BdProgressDialog setType(String msg)
    {
    	 mProgressBar.setVisibility(View.VISIBLE);
    	 mtextDescription.setText(msg);
    	 return this;
    }
    @Override
    public void cancel() {
    	// The back key reaches this method through Dialog's default onBackPressed, but only while
    	// back is enabled. The listener is told after the dialog has been cancelled.
    	super.cancel();
    	if(mListener!=null)
    		mListener.onCancel(mtextDescription, mProgressBar);
    }
    
    public void setOnDialogListener(OnDialogListener cancel)
    {
    	mListener=cancel;
    }

}
