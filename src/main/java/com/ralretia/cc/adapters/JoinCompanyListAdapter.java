/*
 * Shows a list of companies the user can join, one row each with the name, details, first photo
 * and a join button. getView inflates a row or reuses it through its ViewHolder tag, fills it from
 * the Company at that position, and wires the button to the onClickListener set through
 * setOnClickListener, passing that Company.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.views.widgets.DefineTextView;

import java.util.List;

public class JoinCompanyListAdapter extends CEBaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Optional; when null, taps on the join button are ignored.
	 */
	private onClickListener onClickListener;
	
	public void setOnClickListener(
			onClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public JoinCompanyListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public List<?> getData() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_join_company_item,
					null);
			holder.joinCompanyBtn = (TextView) convertView
					.findViewById(R.id.joinCompanyBtn);
			holder.company_name = (TextView) convertView
					.findViewById(R.id.company_name);
			holder.company_photos = (ImageView) convertView
					.findViewById(R.id.company_photos);
			holder.company_products = (DefineTextView) convertView
					.findViewById(R.id.company_products);
			holder.company_oprs = (DefineTextView) convertView
					.findViewById(R.id.company_oprs);
			holder.headcount = (DefineTextView) convertView
					.findViewById(R.id.headcount);
			holder.company_address = (DefineTextView) convertView
					.findViewById(R.id.company_address);
			holder.company_advantages = (DefineTextView) convertView
					.findViewById(R.id.company_advantages);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row is rebound on every call, so a recycled row never keeps another company's
		// fields.
		final Company company = (Company) listDatas.get(position);
		holder.company_name.setText(company.getName());
		holder.company_products.setContent(company.getProducts());
		holder.company_oprs.setContent(company.getOprs());
		holder.headcount.setContent(company.getHeadcount());
		holder.company_address.setContent(company.getAddress());
		holder.company_advantages.setContent(company.getAdvantages());
		// Images is a comma-separated list and only the first entry is shown; "a.jpg,b.jpg" loads
		// a.jpg.
		if (!TextUtils.isEmpty(company.getImages())) {
			String[] image = company.getImages().split(",");
			// split drops trailing empty strings, so a value such as ",," gives an empty array and
			// the default image.
			if (image.length > 0) {
				// If the load fails, Glide shows the default image in place of the photo.
				Glide.with(context).load(image[0])
						.error(R.mipmap.image_default)
						.into(holder.company_photos);
			} else {
				holder.company_photos.setImageResource(R.mipmap.image_default);
			}
		}else{
			holder.company_photos.setImageResource(R.mipmap.image_default);
		}
		// The listener is set again on each bind so it captures this row's Company.
		holder.joinCompanyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (JoinCompanyListAdapter.this.onClickListener != null) {
					JoinCompanyListAdapter.this.onClickListener
							.onClick(company);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView joinCompanyBtn;
		TextView company_name;
		DefineTextView company_products;
		ImageView company_photos;
		DefineTextView company_oprs;
		DefineTextView headcount;
		DefineTextView company_address;
		DefineTextView company_advantages;
	}

	/**
	 * Callback for the join button, given the company of the tapped row.
	 */
	public interface onClickListener {
		public abstract void onClick(Company company);
	}
}
