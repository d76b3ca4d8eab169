/*
 * Shows a grouped list of dialling regions read from the assets file "region.dat" and reports the
 * one the user taps. getRegionData flattens the JSON into header rows and country rows for
 * RegionListAdapter, which inflates a different layout for each row type and makes the fragment
 * the click listener of country rows. A tap goes to the host activity if it implements
 * IRegionSelect; otherwise it is sent as a local broadcast with ACTION_PICK_REGION and
 * EXTRA_REGION. Both paths then dismiss the fragment.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.FileUtil;
import com.youku.usercenter.passport.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sent through LocalBroadcastManager only when the host activity lacks IRegionSelect;
     * receivers read the region from EXTRA_REGION.
     */
    public static final String ACTION_PICK_REGION = "com.youku.passport.ACTION_PICK_REGION";
    public static final String DEFAULT_REGION = "CN";
    public static final String EXTRA_REGION = "region";
    public static final String EXTRA_RETURN_TO_TAG = "returnToTag";

    private ListView mRegionListView;

    private RegionListAdapter mRegionListAdapter;

    private ImageView mBack;

    /**
     * Set in onAttach only when the activity implements the interface; when null, onClick falls
     * back to the broadcast.
     */
    private IRegionSelect mListener;

    public static interface IRegionSelect {
        public void onRegionSelect(RegionModel region);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IRegionSelect) {
            mListener = (IRegionSelect) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.passport_region_list);
    }

    @Override
    protected void initView() {
        mBack = (ImageView) mRootView.findViewById(R.id.passport_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRegionListView = (ListView) mRootView.findViewById(R.id.passport_region_list);

        initListView();

        PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
        // The back icon comes from the configured theme.
        mBack.setImageResource(theme.getIconBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.PageSpm(getActivity(), "page_phoneregioncode", "a2h21.8281895", null);
    }

    private void initListView() {
        List<RegionViewModel> dataList = getRegionData();
        mRegionListAdapter = new RegionListAdapter(getActivity(), dataList);
        mRegionListView.setAdapter(mRegionListAdapter);
    }

    private List<RegionViewModel> getRegionData() {
        // Expects an array of objects, each with a "group" title and a "countries" array whose
        // entries carry "name", "code" and "region". A group with countries A and B gives [header,
        // A with divider, B without divider]. Any parse error stops the loop, and the rows built
        // before it are returned, possibly none.
        List<RegionViewModel> result = new ArrayList<RegionViewModel>();
        String data = FileUtil.readAssetsFile(getActivity(), "region.dat");
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                RegionViewModel desModel = new RegionViewModel();
                desModel.mType = RegionViewModel.TYPE_DES;
                desModel.mDes = item.getString("group");
                JSONArray subItems = item.getJSONArray("countries");
                // Groups with no countries add no header row.
                if (subItems.length() > 0) {
                    result.add(desModel);
                }
                // Starting from the header means an empty group only clears the header's divider
                // flag, and that header is never added.
                RegionViewModel lastModel = desModel;
                for (int j = 0; j < subItems.length(); j++) {
                    JSONObject country = subItems.getJSONObject(j);
                    RegionViewModel region = new RegionViewModel();
                    region.mRegionName = country.getString("name");
                    region.mDialCode = country.getString("code");
                    region.mRegionCode = country.getString("region");
                    region.mWithDivider = true;
                    result.add(region);
                    lastModel = region;
                }
                // the last entry of a group has no divider
                lastModel.mWithDivider = false;
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in getView; only country rows carry this listener,
        // so header rows never get here.
        RegionViewModel region = mRegionListAdapter.getItem(((Integer) v.getTag()));
        if (mListener != null) {
            mListener.onRegionSelect(region);
            dismiss();
        } else {
            Intent intent = new Intent(ACTION_PICK_REGION);
            // The cast picks the Parcelable overload of putExtra.
            intent.putExtra(EXTRA_REGION, (Parcelable) region);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            dismiss();
        }
    }

    /**
     * Region fields shared by the list rows and the selection result. Parcel order is name, dial
     * code, region code, and the Parcel constructor must read them in that same order.
     */
    public static class RegionModel implements Parcelable {
        public String mRegionName;
        public String mDialCode;
        public String mRegionCode;

        public RegionModel() {
        }

        protected RegionModel(Parcel in) {
            mRegionName = in.readString();
            mDialCode = in.readString();
            mRegionCode = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mRegionName);
            dest.writeString(mDialCode);
            dest.writeString(mRegionCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<RegionModel> CREATOR = new Creator<RegionModel>() {
            @Override
            public RegionModel createFromParcel(Parcel source) {
                return new RegionModel(source);
            }

            @Override
            public RegionModel[] newArray(int size) {
                return new RegionModel[size];
            }
        };
    }

    /**
     * Adds the row type, the header text and the divider flag. Header rows leave the region fields
     * null, and country rows leave mDes null.
     */
    private static class RegionViewModel extends RegionModel {
        public static final int TYPE_COUNTRY = 0;
        public static final int TYPE_DES = 1;

        public String mDes;
        public int mType = TYPE_COUNTRY;
        public boolean mWithDivider;
    }

    private class RegionListAdapter extends BaseAdapter {
        private Context mContext;
        private List<RegionViewModel> mDataList;

        public RegionListAdapter(Context context, List<RegionViewModel> data) {
            this.mContext = context;
            this.mDataList = data;
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        /**
         * Two types, matching TYPE_COUNTRY (0) and TYPE_DES (1). getItemViewType returns mType
         * directly, so mType must stay in the range 0 to 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mDataList.get(position).mType;
        }

        @Override
        public RegionViewModel getItem(int position) {
            return mDataList == null ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when nothing is recycled. The view-type split makes a recycled view
            // always match this row's type, so the layout chosen here stays valid.
            if (convertView == null) {
                if (mDataList.get(position).mType == RegionViewModel.TYPE_DES) {
                    convertView = LayoutInflater.from(this.mContext).inflate(R.layout.passport_region_des, parent, false);
                } else {
                    convertView = LayoutInflater.from(this.mContext).inflate(R.layout.passport_region_item, parent, false);
                }
            }
            // The position is stored so onClick can look the row up again.
            convertView.setTag(position);
            updateData(convertView, mDataList.get(position));
            return convertView;
        }

        private void updateData(View view, RegionViewModel regionViewModel) {
            if (regionViewModel.mType == RegionViewModel.TYPE_DES) {
                TextView des = (TextView) view.findViewById(R.id.passport_region_desc);
                des.setText(regionViewModel.mDes);
                // Header rows are made non-clickable so they ignore taps.
                view.setClickable(false);
            } else {
                TextView regionName = (TextView) view.findViewById(R.id.passport_region_name);
                TextView regionDialCode = (TextView) view.findViewById(R.id.passport_region_dialcode);
                View divider = view.findViewById(R.id.passport_region_divider);
                // The divider is hidden on the last country of each group, as set by
                // getRegionData.
                if (regionViewModel.mWithDivider) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
                regionName.setText(regionViewModel.mRegionName);
                regionDialCode.setText(regionViewModel.mDialCode);

                view.setOnClickListener(RegionListFragment.this);
            }
        }
    }
}
