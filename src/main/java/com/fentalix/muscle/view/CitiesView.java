/*
 * onCreate calls loadProvinces, which starts MobiService. Until the table collection exists, it
 * re-posts itself every 500 ms. It then opens the city database, fills the province list,
 * re-selects the stored province, and loads that province's cities. A province tap only reloads
 * cities; a city tap stores the choice and closes. The database stays open until onDestroy, which
 * also cancels any pending retry.
 */
package com.fentalix.muscle.view;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.fentalix.muscle.utils.Utils;

import java.util.ArrayList;

/**
 * @category 省市选择
 * Provinces and cities come from the city_code table of b.db. A tapped city is stored through Utils
 * with its province, and the screen closes; the callers re-read Utils in onResume.
 */
public class CitiesView extends AbstractView implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "CitiesView";
	private CitiesView mContext = null;
	private ImageView iv_back;
	private TextView tv_title;
	private ListView lv_province, lv_city;
	private ArrayList<String> mProvinces = new ArrayList<String>();
	private ArrayList<String> mCities = new ArrayList<String>();
	private ArrayAdapter<String> mProvinceAdapter, mCityAdapter;
	private int mProvincePosition = 0;
	private SQLiteDatabase myDB = null;
	/**
	 * This Handler is created during construction on the main thread, so the retries run there and
	 * may touch the adapters.
	 */
	private Handler mHandler = new Handler();
	private Utils mUtils = null;

	// The service builds the table collection asynchronously: retry until it exists.
	private Runnable mLoadTask = new Runnable() {
		@Override
		public void run() {
			loadProvinces();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUtils = new Utils(mContext);
		setContentView(R.layout.cities);
		autoLoad_cities();
		loadProvinces();
	}

	public void autoLoad_cities() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.choose_city);
		lv_province = (ListView) findViewById(R.id.lv_province);
		mProvinceAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_activated_1, mProvinces);
		lv_province.setAdapter(mProvinceAdapter);
		lv_province.setOnItemClickListener(this);
		lv_city = (ListView) findViewById(R.id.lv_city);
		mCityAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, mCities);
		lv_city.setAdapter(mCityAdapter);
		lv_city.setOnItemClickListener(this);
	}

	private void loadProvinces() {
		TabCollectionUtil.startService(mContext);
		// While the collection is still null, each retry calls startService again, which only
		// delivers another start to the service.
		if (MobiService.mTabCollection == null) {
			mHandler.postDelayed(mLoadTask, 500);
			return;
		}
		myDB = MobiService.mTabCollection.copyCityCodeFile();
		// A null database leaves both lists empty, and no retry is scheduled.
		if (myDB == null) {
			return;
		}
		// Province names in the table lack their last character ("北京"), as Utils stores them.
		Cursor c = myDB.rawQuery("select province from city_code group by province order by min(id)", null);
		while (c.moveToNext()) {
			mProvinces.add(c.getString(0));
		}
		c.close();
		mProvinceAdapter.notifyDataSetChanged();
		if (mProvinces.isEmpty()) {
			return;
		}
		// indexOf gives -1 when the stored province is not in the list, and max turns that into
		// the first province.
		mProvincePosition = Math.max(0, mProvinces.indexOf(mUtils.getUserProvince()));
		// setItemChecked marks the row, and the activated item layout draws it as selected.
		lv_province.setItemChecked(mProvincePosition, true);
		loadCities();
	}

	/**
	 * A municipality (city equal to its province) lists its districts, like the default
	 * "北京"/"海淀区"; other provinces list their cities. The lost last character is put back.
	 */
	private void loadCities() {
		mCities.clear();
		// group by name removes duplicate districts or cities, and ordering by min(id) keeps the
		// table's order. The province is passed as a bound argument, not pasted into the SQL.
		Cursor c = myDB.rawQuery("select case when city=province then under_city||'区' else city||'市' end as name"
				+ " from city_code where province=? group by name order by min(id)",
				new String[] { mProvinces.get(mProvincePosition) });
		while (c.moveToNext()) {
			mCities.add(c.getString(0));
		}
		c.close();
		mCityAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == lv_province) {
			mProvincePosition = position;
			loadCities();
		} else {
			// The stored positions match only the list order these queries produce, so the queries
			// and stored indexes must change together.
			mUtils.setUserProvince(mProvinces.get(mProvincePosition));
			mUtils.setUserProvinceItem(mProvincePosition);
			mUtils.setUserCity(mCities.get(position));
			mUtils.setUserCityItem(position);
			MyLog.e(TAG, mProvinces.get(mProvincePosition) + " " + mCities.get(position));
			// RESULT_OK reaches only callers that used startActivityForResult; the others rely on
			// re-reading Utils.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops a pending retry from running after the screen is gone.
		mHandler.removeCallbacks(mLoadTask);
		// myDB is still null if the collection never arrived or the copy failed.
		if (myDB != null) {
			myDB.close();
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
