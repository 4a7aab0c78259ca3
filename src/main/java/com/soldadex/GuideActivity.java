/*
 * Shows a three-page ViewPager guide, each page pairing an image from imgs with the text at the
 * same index in texts. On the last page a start button stores "first_pref" as "1" in shared
 * preferences, opens MainActivity and finishes this activity.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilazo.utillibrary.SharedPreferencesUtil;

/**
 * 首次启动的引导页，最后一页进入主界面
 */
public class GuideActivity extends Activity {
	/**
	 * imgs and texts must stay the same length, because getCount uses imgs.length and
	 * instantiateItem indexes texts by the same position.
	 */
	private int[] imgs = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private String[] texts = { "要闻速递 党教视频 党史撷萃", "先锋风采 理论平台 个人空间", "生活服务 区县风采 市直单位" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager vpager = (ViewPager) findViewById(R.id.vpager);
		vpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key object, so an identity
				// comparison matches a view to its page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_page, null);
				((ImageView) page.findViewById(R.id.img_guide)).setImageResource(imgs[position]);
				((TextView) page.findViewById(R.id.txt_guide)).setText(texts[position]);
				// Only the final page gets the visible start button, which with three images is
				// position 2.
				if (position == imgs.length - 1) {
					Button btn_start = (Button) page.findViewById(R.id.btn_start);
					btn_start.setVisibility(View.VISIBLE);
					btn_start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferencesUtil.putString(getApplicationContext(), "first_pref", "1");
							startActivity(new Intent(GuideActivity.this, MainActivity.class));
							// Finishing removes the guide from the back stack, so back from
							// MainActivity does not return here.
							finish();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
