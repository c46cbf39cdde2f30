/*
 * Hosts two product lists behind two tabs. Both fragments get the live_id extra, are added once
 * into the same container and are then only shown or hidden, so each keeps its state. After
 * recreation, the FragmentManager restores both by tag, and the tab highlight is taken from
 * whichever one is hidden.
 */
package com.star.livecloud.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.star.livecloud.R;
import com.star.livecloud.fragment.RelateProductFragment;
import com.star.livecloud.fragment.UnRelateProductFragment;

import org.selrivo.base.MyBaseActivity;

/**
 * 选择商品：可关联商品（RelateProductFragment）和已关联商品（UnRelateProductFragment）两页。
 * 课程还没创建时（live_id 为空），RelateProductFragment 自己把选中的 RELATE_PRODUCTS_ID 设为本页结果并关闭本页。
 */
public class SelectProductsActivity extends MyBaseActivity implements View.OnClickListener {
	private Fragment relateFragment, unRelateFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_products);
		String live_id = getIntent().getStringExtra("live_id");
		// 重新创建时两页由 FragmentManager 恢复（连同显示的那页），不再新加
		relateFragment = getSupportFragmentManager().findFragmentByTag("relate");
		unRelateFragment = getSupportFragmentManager().findFragmentByTag("unrelate");
		// Only relateFragment is checked, because both are added in one transaction and so exist
		// or are missing together.
		if (relateFragment == null) {
			relateFragment = RelateProductFragment.newInstance(live_id);
			unRelateFragment = UnRelateProductFragment.newInstance(live_id);
			// 两页都常驻，互相的关联/取消关联广播才能刷新另一页
			getSupportFragmentManager().beginTransaction().add(R.id.flProducts, relateFragment, "relate")
					.add(R.id.flProducts, unRelateFragment, "unrelate").hide(unRelateFragment).commit();
		}
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvTabUnrelated).setOnClickListener(this);
		findViewById(R.id.tvTabRelated).setOnClickListener(this);
		// Highlight follows the restored visibility: a visible relateFragment selects
		// tvTabUnrelated, otherwise tvTabRelated is selected.
		findViewById(R.id.tvTabUnrelated).setSelected(!relateFragment.isHidden());
		findViewById(R.id.tvTabRelated).setSelected(relateFragment.isHidden());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvTabUnrelated:
			case R.id.tvTabRelated:
				// relate is true for tvTabUnrelated, which shows relateFragment; clicking the tab
				// that is already active reruns the same show/hide and changes nothing.
				boolean relate = v.getId() == R.id.tvTabUnrelated;
				findViewById(R.id.tvTabUnrelated).setSelected(relate);
				findViewById(R.id.tvTabRelated).setSelected(!relate);
				getSupportFragmentManager().beginTransaction().show(relate ? relateFragment : unRelateFragment)
						.hide(relate ? unRelateFragment : relateFragment).commit();
				break;
		}
	}
}
