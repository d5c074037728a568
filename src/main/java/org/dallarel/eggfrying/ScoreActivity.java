/*
 * Shows the points passed under "Rkey" and makes one dish image visible, chosen by the score
 * divided into bands of five.
 */
package org.dallarel.eggfrying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ScoreActivity extends Activity{
	TextView scoreText;
	ImageView gym,mari,fry,gratang,jeon,pizza;
	public final static String TAG ="MyTouchActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_activity);
		
		Intent intent=getIntent();
	    Bundle bundle=intent.getExtras();
	    // Bundle.getInt returns 0 when the key has no mapping.
	    int score= bundle.getInt("Rkey");
	    
	    scoreText= (TextView)findViewById(R.id.scoreText);
	    scoreText.setText(score+ " Point");
	    
	    fry=(ImageView) findViewById(R.id.fry);
	    mari=(ImageView) findViewById(R.id.mari);
	    gym=(ImageView) findViewById(R.id.gym);
	    jeon=(ImageView) findViewById(R.id.jeon);
	    gratang=(ImageView) findViewById(R.id.gratang);
	    pizza=(ImageView) findViewById(R.id.pizza);
	    
	    // Integer division groups scores: 0–4 shows fry, 5–9 mari, 10–14 gym, 15–24 jeon, 25–49
	    // gratang, and 50 or more pizza. For example, 23 gives 23/5 = 4, which shows jeon.
	    switch(score/5){
	    
	    case 0:
	    	fry.setVisibility(View.VISIBLE);
	    	break;
	    case 1:
	    	mari.setVisibility(View.VISIBLE);
	    	break;
	    case 2:
	    	gym.setVisibility(View.VISIBLE);
	    	break;
	    case 3:
	    case 4:
	    	jeon.setVisibility(View.VISIBLE);
	    	break;
	    case 5:
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    	gratang.setVisibility(View.VISIBLE);
	    	break;
	    case 10:
	    	pizza.setVisibility(View.VISIBLE);
	    	break;
	    default:
	    	pizza.setVisibility(View.VISIBLE);
		    	break;	    
	    }
		
		
	}
}
