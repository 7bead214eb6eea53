/*
 * List adapter for past surveys that uses a ViewHolder kept in each row's tag. A row shows the
 * first ten characters of the date, the service code and the causes. Mile text appears only when
 * it is non-empty and won. A nice or bad face image follows the positive flag and is sized from
 * the screen width.
 */
package com.brarirel.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarirel.activity.R;
import com.brarirel.model.PastSurvey;
import com.brarirel.util.StringUtil;

import java.util.List;

public class PastSurveyAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	Activity activity;
	List<PastSurvey> data;
	Typeface font;
	Display display;
	int height, width;

	public PastSurveyAdapter(Activity context, List<PastSurvey> data) {
		this.activity = context;
		this.data = data;
		font = Typeface.createFromAsset(context.getAssets(), "Aller.ttf");
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = context.getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PastSurvey obj = data.get(position);
		View myrow = convertView;
		ViewHolder holder = null;
		
		// A new row has its views found and its font set once, then the holder is stored as the
		// row's tag. Recycled rows skip this work.
		if (convertView == null) 
		{
			myrow = activity.getLayoutInflater().inflate(R.layout.cell_past_survey, null);
			holder = new ViewHolder();
			
			holder.txtActivityDate = (TextView)myrow.findViewById(R.id.txtActivityDate);
			holder.txtActivityDate.setTypeface(font);
			
			holder.txtService = (TextView)myrow.findViewById(R.id.txtService);
			holder.txtService.setTypeface(font);
			
			holder.txtCause = (TextView)myrow.findViewById(R.id.txtCause);
			holder.txtCause.setTypeface(font);
			
			holder.txtMil = (TextView) myrow.findViewById(R.id.txtMil);
			holder.txtMil.setTypeface(font);
			
			holder.imgFace = (ImageView) myrow.findViewById(R.id.imgFace);
			holder.llText = (LinearLayout) myrow.findViewById(R.id.llTexts);
			
			myrow.setTag(holder);
		}
		
		// The holder is read back from the tag in both cases, so later code never touches a null
		// holder.
		holder = (ViewHolder)myrow.getTag();
		
		// A null item leaves the recycled row's earlier texts in place. Only the face size is
		// applied.
		if( obj != null )
		{
			// Only the first 10 characters of the date are shown. A null or shorter value shows
			// none, also in a reused row.
			if( obj.getActivityDate() != null && obj.getActivityDate().length() >= 10 )
				holder.txtActivityDate.setText( obj.getActivityDate().substring(0, 10) );
			else
				holder.txtActivityDate.setText( "" );
			
			holder.txtService.setText( obj.getServiceCode() );
			holder.txtCause.setText( obj.getEvaluationCauses() );
			
			// Mile text is visible only when getMil is non-empty and getWinMil is true. Every
			// other case sets it GONE, so a recycled row cannot show old miles.
			if( !StringUtil.isEmpty(obj.getMil() ) )
			{
				holder.txtMil.setVisibility(View.VISIBLE);
				
				if( obj.getWinMil() )
				{
					holder.txtMil.setVisibility( View.VISIBLE );
					holder.txtMil.setText( obj.getMil() );
				}
				else
				{
					holder.txtMil.setVisibility( View.GONE );
					holder.txtMil.setText("");
				}
			}
			else
				holder.txtMil.setVisibility( View.GONE );
			
			// Both branches set a background, so reused rows always match the current item.
			if( obj.getPositive() )
				holder.imgFace.setBackgroundResource( R.drawable.nice );
			else
				holder.imgFace.setBackgroundResource( R.drawable.bad );
			
		}
		
		// The face is square at 75/640 of the width, centred vertically in its RelativeLayout. For
		// example, w = 1080 gives 126 px.
		RelativeLayout.LayoutParams lpImgFace = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpImgFace.width = (75 * width / 640);
		lpImgFace.height = (75 * width / 640);
		lpImgFace.addRule(RelativeLayout.CENTER_VERTICAL);
		holder.imgFace.setLayoutParams(lpImgFace);
		
		return myrow;
	}
	
	/**
	 * Static nested holder that keeps no reference to the adapter. It caches the row's views so
	 * findViewById runs only at inflation.
	 */
	private static class ViewHolder 
	{
		public LinearLayout llText;
		public TextView txtActivityDate, txtService, txtCause, txtMil;
		public ImageView imgFace;
	}
}
