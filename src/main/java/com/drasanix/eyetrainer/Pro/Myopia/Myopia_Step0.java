/*
 * Opening screen of the nearsightedness training. Unlike the double-vision and farsightedness
 * screens, it inflates its own layout, xmyopia_step0, which must still hold the Step0Start,
 * Step0help and step0cimmm views looked up below. It sets a title and a welcome text in an asset
 * font, then hands off to Myopia_Step1 on Start or to Trainings on Back, finishing itself either
 * way.
 */
package com.drasanix.eyetrainer.Pro.Myopia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

public class Myopia_Step0 extends Activity {
	TextView inst1;
	Button start;
	TextView cim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById returns null for an id that is not in this layout, and the setTypeface
		// calls below would then throw NullPointerException.
		setContentView(R.layout.xmyopia_step0);

		start=(Button) findViewById(R.id.Step0Start);

		inst1=(TextView) findViewById(R.id.Step0help);
		inst1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst1.setText("Welcome! If you are using " +
				"EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\n" +
				"Short info:\nMyopia (nearseightedness) is a vision problem that prevents you from seeing objects far from you clearly however near objects can be seen sharply. Most of these exercises are from the so-called Bates method which was introduced first by Dr. William Bates. Some people believe that this method improved their vision by reducing myopia but it proved to be effective especially if that was in slight condition. Myopia seems to be linked with lack of Vitamin D so one of the steps needs the sun to create it.");

		cim=(TextView) findViewById(R.id.step0cimmm);
		cim.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		cim.setText("NEARSIGHTEDNESS");

		start.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
				Intent i=new Intent(Myopia_Step0.this,Myopia_Step1.class);
				startActivity(i);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)    {
	// Back always opens Trainings and consumes the event by returning true.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		startActivity(new Intent(Myopia_Step0.this,Trainings.class));
		return true;
	}
	return super.onKeyDown(keyCode, event);
   }
}
