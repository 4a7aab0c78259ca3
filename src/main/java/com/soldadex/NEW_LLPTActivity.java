/*
 * Menu screen with three entries. Each entry opens its own list activity and passes the entry's
 * title as the "type_name" extra, while back and home both only finish.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 理论平台：理论导读、评论精选、党员论坛
 */
public class NEW_LLPTActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private ImageView home;
	private LinearLayout layout_lldd, layout_pljx, layout_dylt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_llpt);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("理论平台");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);

		layout_lldd = (LinearLayout) findViewById(R.id.layout_lldd);
		layout_pljx = (LinearLayout) findViewById(R.id.layout_pljx);
		layout_dylt = (LinearLayout) findViewById(R.id.layout_dylt);
		layout_lldd.setOnClickListener(this);
		layout_pljx.setOnClickListener(this);
		layout_dylt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// home does the same as back here: it closes this screen and returns to whatever launched
		// it.
		if (v == back || v == home) {
			finish();
		} else if (v == layout_lldd) {// 理论导读
			// Each branch starts a different activity class, and the label sent in type_name
			// matches the inline comment beside that branch.
			Intent i = new Intent(this, LLDDListActivity.class);
			i.putExtra("type_name", "理论导读");
			startActivity(i);
		} else if (v == layout_pljx) {// 评论精选
			Intent i = new Intent(this, PLJXListActivity.class);
			i.putExtra("type_name", "评论精选");
			startActivity(i);
		} else if (v == layout_dylt) {// 党员论坛
			Intent i = new Intent(this, DYLTListActivity.class);
			i.putExtra("type_name", "党员论坛");
			startActivity(i);
		}
	}
}
