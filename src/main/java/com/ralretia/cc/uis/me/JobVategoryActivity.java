/*
 * Offers a fixed set of department buttons and returns the tapped one's name to the caller as the
 * "officeDepartment" extra, then closes. The design and technology label is set from a field at
 * start, so the text shown and the value returned always match.
 */
package com.ralretia.cc.uis.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 选择部门
 * 
 */
@ContentView(R.layout.activity_job_vategory)
public class JobVategoryActivity extends BaseActivity implements
		DefineTitleNaviCheckbox.NavigateListener {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNaviCheckbox titleNavi;

	@ViewInject(R.id.design_tech_department)
	private TextView design_tech_department;
	
	/**
	 * Used both as the button label in initData and as the returned name in onClick.
	 */
	private String design_tech_department_flag = "设计&技术部";
	@Override
	protected void initData() {
		super.initData();
		
		design_tech_department.setText(design_tech_department_flag);
	}

	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);
	}

	@Override
	public void navigateLeft(View v) {
		// Leaving through the title bar sets no result, so the caller receives a cancelled result.
		finish();
	}

	@Override
	public void navigateEdittext(View v) {
	}

	@Override
	public void navigateRight(View v) {

	}

	/**
	 * Only these views call onClick, so department is never left empty in practice. The chosen name
	 * is returned as "officeDepartment" and the screen closes.
	 */
	@OnClick({ R.id.purchase_department, R.id.sale_department, R.id.project_department, R.id.design_tech_department, R.id.operation_manager_department, R.id.other_department })
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		String department = "";
		switch (id) {
		case R.id.purchase_department:
			// 采购部
			department = "采购部";
			break;
		case R.id.sale_department:
			// 销售部
			department = "销售部";
			break;
		case R.id.project_department:
			// 项目部
			department = "项目部";
			break;
		case R.id.design_tech_department:
			// 设计&技术部
			department = design_tech_department_flag;
			break;
		case R.id.operation_manager_department:
			// 经营管理
			department = "经营管理";
			break;

		case R.id.other_department:
			// 其他
			department = "其他";
			break;
		default:
			break;
		}
		// Every listed button reaches here, and the screen closes right after the result is set.
		intent.putExtra("officeDepartment", department);
		setResult(RESULT_OK, intent);
		finish();
	}
}
