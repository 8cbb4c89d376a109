/*
 * Lets the user type a new self-introduction and hands it back to the caller as a result: the back
 * button returns code 2 with no data, and save returns code 1 with the text under "MYNEWINTRO",
 * which EditUserinfo's onActivityResult reads.
 */
package com.ixtato.cntvweibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class EditIntro extends BaseActivity{
	Button mBackButton,mSaveButton;
	EditText mEditIntro;
	String mNewIntro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edittext);
		mEditIntro=(EditText)findViewById(R.id.etContent);
	    mBackButton=(Button)findViewById(R.id.titleLeftBtn);
	    mSaveButton=(Button)findViewById(R.id.titleRightBtn);
	    mBackButton.setText(R.string.imageviewer_back);
	    mSaveButton.setText(R.string.save);
	    mBackButton.setOnClickListener(this);
	    mSaveButton.setOnClickListener(this); 
	    
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.titleLeftBtn:
				setResult(2);
				EditIntro.this.finish();
				break;
			case R.id.titleRightBtn:
				mNewIntro=mEditIntro.getText().toString();
				
				// Text longer than 70 chars is refused with a toast and the screen stays open;
				// exactly 70 passes, and length() counts UTF-16 units.
				if(mNewIntro.length()>70){
					Toast.makeText(this,R.string.text_overflow,Toast.LENGTH_SHORT).show();
					break;
				}
				Intent i=new Intent();
				i.putExtra("MYNEWINTRO",mNewIntro);
				setResult(1,i);
				EditIntro.this.finish();
				break;
			default:
				break;
		}
	}
}
