/*
 * Shows a list of carriers, each row with a drawable and a label taken from a CarrierInfo, and
 * tags the row view with the carrier id. CarrierInfo is a plain holder whose constants give the
 * ids callers can assign.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;

import java.util.ArrayList;

public class CarrierDisplayAdapter extends BaseAdapter {
    Context context;
    ArrayList<CarrierInfo> carrierInfo;

    public CarrierDisplayAdapter(Context context, ArrayList<CarrierInfo> carrierInfo) {
        this.context = context;
        this.carrierInfo = carrierInfo;
    }

    @Override
    public int getCount() {
        return carrierInfo.size();
    }

    /**
     * Rows carry no data object or row id here; the carrier id is available only through the row
     * view's tag.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_carrierselection, parent, false);
        }
        // The tag is reset on every bind, so a recycled row always holds the id of the carrier it
        // now shows; read it back with getTag().
        convertView.setTag(carrierInfo.get(position).getId());
        ImageView carrierImage = (ImageView) convertView.findViewById(R.id.carrier_image);
        // getDrawable() must return a drawable resource id, which ContextCompat resolves against
        // the adapter's context.
        carrierImage.setImageDrawable(ContextCompat.getDrawable(context, carrierInfo.get(position).getDrawable()));

        TextView carrierName = (TextView) convertView.findViewById(R.id.carrier_name);
        carrierName.setText(carrierInfo.get(position).getCarrierLabel());

        return convertView;
    }

    public static class CarrierInfo {

        /**
         * Ids 1 to 6, one per carrier choice, meant for the id argument of the constructor; the
         * class does not check that an id is one of these.
         */
        public static final int CARRIER_ATT = 1;
        public static final int CARRIER_TMO = 2;
        public static final int CARRIER_VZW = 3;
        public static final int CARRIER_SPT = 4;
        public static final int CARRIER_GSM_UNLOCKED = 5;
        public static final int CARRIER_IDONO = 6;

        private String carrierLabel;
        private int drawable;
        private int id;

        public CarrierInfo(int drawable, String carrierLabel, int id) {
            this.drawable = drawable;
            this.carrierLabel = carrierLabel;
            this.id = id;
        }

        public int getDrawable() {
            return drawable;
        }

        public String getCarrierLabel() {
            return carrierLabel;
        }

        public int getId() {
            return id;
        }

    }

}
