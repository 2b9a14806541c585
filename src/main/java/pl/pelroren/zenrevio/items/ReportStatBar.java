/*
 * Shows a lesson result as a three-part bar. The constructors inflate the bar layout into this
 * view and keep references to its green, blue and red segments and a mask image. setLessonData
 * sizes and labels each segment by its percentage, and setShowMask toggles the mask.
 */
package pl.pelroren.zenrevio.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenrevio.android.shared.application.R;

public class ReportStatBar extends RelativeLayout {

	TextView greenStatus;

	TextView blueStatus;

	TextView redStatus;

	ImageView statBarMask;

	
 
	
	
	
	
	
	
	/**
	 * Hiding the mask also switches the segments to green, yellow and gray backgrounds; showing it
	 * changes only the mask. INVISIBLE keeps the mask's space in the layout.
	 */
	public void setShowMask(boolean showMask){
		int maskVisiblity = showMask ? View.VISIBLE :  View.INVISIBLE ;
		
		if (!showMask){
			greenStatus.setBackgroundResource(R.drawable.stat_green);
			blueStatus.setBackgroundResource(R.drawable.stat_yellow);
			redStatus.setBackgroundResource(R.drawable.stat_gray);
		}
		
		statBarMask.setVisibility(maskVisiblity);
	}

	public ReportStatBar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		inflateLayoutAndGetChildrens(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public ReportStatBar(Context context, AttributeSet attrs) {

		super(context, attrs);

		inflateLayoutAndGetChildrens(context);
	}

	/**
	 * @param context
	 */
	public ReportStatBar(Context context) {

		super(context);

		inflateLayoutAndGetChildrens(context);
	}

	
	/**
	 * Tworzy lokalne referencje do wewnetrznych statystyk. 
	 * @param context
	 */
	private void inflateLayoutAndGetChildrens(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.report_progress_bar_layout, this);

		greenStatus = (TextView) findViewById(R.id.reportGreenStatusBar);

		blueStatus = (TextView) findViewById(R.id.reportBlueStatusBar);

		redStatus = (TextView) findViewById(R.id.reportRedStatusBar);
		
		statBarMask =  (ImageView) findViewById(R.id.statBarMask);
	}
	
	 
	/**
	 * Prints the value with no decimals and a percent sign, so 60.0 becomes "60%". Zero or less
	 * gives empty text, leaving an empty segment unlabeled.
	 */
	private void updatePercentValue(TextView item , float value){
		if (value > 0){
			item.setText(String.format("%.0f", value) + "%");
		}else {
			item.setText("");
		}
	}
	
	/**
	 * Uses each percentage as its segment's layout weight: 6 known, 3 unsure and 1 unknown words
	 * give weights 60, 30 and 10. Green shows known words, blue unsure words and red unknown
	 * words.
	 */
	public void setLessonData(LessonReportData data){
		
		greenStatus.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, data.getKnowPercent()));
		blueStatus.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, data.getNotSurePercent()));
		redStatus.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,data.getDontKnowPercent()));
		
		updatePercentValue(greenStatus , data.getKnowPercent());
		updatePercentValue(blueStatus , data.getNotSurePercent());
		updatePercentValue(redStatus , data.getDontKnowPercent());
	}
 
}
