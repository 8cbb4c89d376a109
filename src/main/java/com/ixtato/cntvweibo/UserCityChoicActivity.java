/*
 * Lets the user pick a province and city with two linked spinners. Selections are written straight
 * into static BaseActivity fields (myProvince, myCity and their codes), and the starting values
 * are copied into this class's static fields so Cancel can restore them. Changing the province
 * loads that province's city list from the AREA_ID resource at the same index and resets the city
 * to its first entry. Both buttons return result code 0 and finish.
 */
package com.ixtato.cntvweibo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class UserCityChoicActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These four fields hold the location as it was on entry; only Cancel writes them back.
	 */
	public static String city;
	public static int citynum;
	public static String province;
	public static int provincenum;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_choice);

		initView();
	}
	
	/**
	 * Parallel to R.array.city_array, so the province at spinner index i gets provinceCode[i]; the
	 * array has 36 entries and must not be shorter than that list.
	 */
	int[] provinceCode = { 11, 31, 12, 50, 34, 35, 62, 44, 45, 52, 46, 13, 41,
			42, 43, 23, 32, 36, 22, 15, 21, 64, 63, 14, 37, 51, 54, 65, 53, 33,
			61, 71, 81, 82, 400, 100 };

	@Override
	protected void initView() {
		super.initView();
		mOK = (Button) findViewById(R.id.ok);
		mCancel = (Button) findViewById(R.id.cancel);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		city = BaseActivity.myCity;
		province = BaseActivity.myProvince;

		mProvinceSpinner = (Spinner) findViewById(R.id.spinnerCityContent);
		mCitySpinner = (Spinner) findViewById(R.id.spinnerAreaContent);

		mProvince = this.getResources().getStringArray(R.array.city_array);
		mCity = getResources().getStringArray(
				AREA_ID[provinceIndex]);
		ArrayAdapter<String> mProvinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		mProvinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < mProvince.length; i++) {
			mProvinceAdapter.add(mProvince[i]);
			// If no entry matches myProvince, provinceIndex keeps its previous value.
			if (mProvince[i].equals(BaseActivity.myProvince)) {
				provinceIndex = i;// 获取当前省份的中文在 数组中 的索引
			}
		}
		provincenum = provinceCode[provinceIndex];
		// Parses Utils.allcityname after dropping its first character; a non-numeric rest throws
		// NumberFormatException.
		BaseActivity.myProvinceCode = Integer
				.parseInt(Utils.allcityname[provinceIndex].substring(1,
						Utils.allcityname[provinceIndex].length()));
		System.out.println(BaseActivity.myProvinceCode + myProvince + "Province");
		
		mProvinceSpinner.setAdapter(mProvinceAdapter);
		mProvinceSpinner.setSelection(provinceIndex, true);

		mCity = getResources().getStringArray(
				AREA_ID[provinceIndex]);

		ArrayAdapter<String> mCityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		mCityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i < mCity.length; i++) {
			mCityAdapter.add(mCity[i]);
			if (mCity[i].equals(BaseActivity.myCity)) {
				cityIndex = i;// 获取当前城市的中文在 数组中 的索引
			}
		}
		// Utils.allcity must use the same province and city order as city_array and the AREA_ID
		// arrays, or the code will not match the shown name.
		citynum = Utils.allcity[provinceIndex][cityIndex];
		BaseActivity.myCityCode = citynum;
		mCitySpinner.setAdapter(mCityAdapter);
		mCitySpinner.setSelection(cityIndex, true);

		// On a province change, rebuilds the city adapter, selects the first city and installs a
		// new city listener that reads the updated provinceIndex.
		mProvinceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						System.out.println(BaseActivity.myProvince);
						System.out.println(BaseActivity.myProvinceCode);
						System.out.println(position);
						
						BaseActivity.myProvince = mProvince[position];
						BaseActivity.myProvinceCode = provinceCode[position];

						provinceIndex = position;
						mCity = getResources().getStringArray(
								AREA_ID[position]);

						ArrayAdapter<String> cityareaAdapter = new ArrayAdapter<String>(
								UserCityChoicActivity.this,
								android.R.layout.simple_spinner_item);
						cityareaAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						for (int j = 0; j < mCity.length; j++) {
							cityareaAdapter.add(mCity[j]);
						}
						mCitySpinner.setAdapter(cityareaAdapter);
						mCitySpinner.setSelection(0, true);
						BaseActivity.myCity = mCity[0];
						// The first city gets code 1 directly, without looking it up in
						// Utils.allcity.
						BaseActivity.myCityCode = 1;
						mCitySpinner
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {

										BaseActivity.myCity = mCity[position];
										BaseActivity.myCityCode = Utils.allcity[provinceIndex][position];
										System.out.println(BaseActivity.myCity);
										System.out.println(BaseActivity.myCityCode);
									}

									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		// Sets the city adapter and listener again for the starting province; the province
		// listener replaces both once the province changes.
		ArrayAdapter<String> cityareaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);

		cityareaAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < mCity.length; i++) {
			cityareaAdapter.add(mCity[i]);
		}
		mCitySpinner.setAdapter(cityareaAdapter);
		mCitySpinner.setSelection(cityIndex, true);
		mCitySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						BaseActivity.myCity = mCity[position];
						BaseActivity.myCityCode = Utils.allcity[provinceIndex][position];
						System.out.println(BaseActivity.myCity);
						System.out.println(BaseActivity.myCityCode);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * OK keeps the static values the spinners already wrote; Cancel restores the values copied on
	 * entry.
	 */
	public void onClick(View v) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.ok:
			b.putInt("myprovincecode", BaseActivity.myProvinceCode);
			b.putInt("mycitycode", BaseActivity.myCityCode);
			i.putExtras(b);
			setResult(0);
			finish();
			break;
		case R.id.cancel:
			BaseActivity.myCity = city;
			BaseActivity.myProvince = province;
			BaseActivity.myCityCode = citynum;
			BaseActivity.myProvinceCode = provincenum;

			setResult(0);
			finish();
			break;
		}
	}

	private class Queding implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
		}

	}

	private class Quxiao implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
		}
	}
}
