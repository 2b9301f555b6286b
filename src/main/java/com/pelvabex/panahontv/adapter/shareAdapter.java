/*
 * Shows share-request rows with a name, a profile picture and an elapsed-time label, built from
 * shareItem objects kept in the adapter's own list. add fills both that list and the base
 * adapter's storage, while getCount and getItem read only the own list. getView inflates a fresh
 * row for each position, fetches the picture through a new ImageLoader and turns the stored
 * timestamp into text through getDurationBreakdown.
 */
package com.pelvabex.panahontv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvabex.panahontv.R;
import com.pelvabex.panahontv.model.shareItem;
import com.pelvabex.panahontv.utils.CircularImageView;
import com.pelvabex.panahontv.utils.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class shareAdapter extends ArrayAdapter<shareItem> {

    View row;
    /**
     * Backing list for getCount and getItem; only items passed through add appear as rows.
     */
    private List<shareItem> shareItem = new ArrayList<>();
    public ImageLoader imageLoader;

    public shareAdapter(Context context, int resource) {
        super(context, resource);
    }
    @Override
    public void add(shareItem object) {
        shareItem.add(object);
        super.add(object);
    }
    @Override
    public int getCount() {
        return this.shareItem.size();
    }
    @Override
    public shareItem getItem(int index) {
        return this.shareItem.get(index);
    }
    /**
     * Empties only the own list before notifying; because getCount reads that list, no rows are
     * shown afterwards.
     */
    public void clear() {
        shareItem.clear();
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        row = convertView;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.share_ask_layout, parent, false);

        final shareItem coment = getItem(position);

        TextView txt_ask_share_time     = (TextView) row.findViewById(R.id.txt_ask_share_time);
        CircularImageView img_ask_share_profile = (CircularImageView) row.findViewById(R.id.img_ask_share_profile);
        TextView txt_ask_share_name     = (TextView) row.findViewById(R.id.txt_ask_share_name);

        txt_ask_share_name.setText(coment.share_ask_name);

        imageLoader=new ImageLoader(row.getContext());
        // A profile value of 0, in any letter case, shows the default icon; any other value is put
        // into a Graph picture URL.
        if (!coment.share_ask_profile.equalsIgnoreCase("0")){
            imageLoader.DisplayImage("https://graph.facebook.com/"+ coment.share_ask_profile +"/picture?type=normal&width=150&height=150",img_ask_share_profile);
        } else {
            img_ask_share_profile.setImageResource(R.drawable.ic_profile);
        }
        String FORMAT_DATETIME ="yyyy-MM-dd kk:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATETIME);
        try {
            Date date = sdf.parse(coment.share_ask_time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // A post time in the future gives a negative value, which getDurationBreakdown shows
            // as Now.
            long timeInMillis = System.currentTimeMillis() - cal.getTimeInMillis();

            txt_ask_share_time.setText(getDurationBreakdown(timeInMillis));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return row;
    }
    public static String getDurationBreakdown(long millis)
    {
        int seconds = (int) (millis / 1000) % 60 ;
        int minutes = (int) ((millis / (1000*60)) % 60);
        int hours   = (int) ((millis / (1000*60*60)) % 24);
        // Days wrap every 365, so 400 days shows as 35, and exactly 365 days with no remainder
        // falls through to Now.
        int days    = (int) ((millis / (1000*60*60*24)) %365);

        ArrayList<String> timeArray = new ArrayList<String>();

        // Only the largest nonzero unit is kept, always with the same unit word; for example,
        // 7,200,000 ms gives "2 hour ago".
        if ( days > 0) {
            timeArray.add(String.valueOf(days) +" day ago");
        }else if(hours > 0)
        {
            timeArray.add(String.valueOf(hours) + " hour ago");
        }else if(minutes > 0)
        {
            timeArray.add(String.valueOf(minutes) + " minute ago");
        }else if(seconds > 0)
        {
            timeArray.add(String.valueOf(seconds) + " seconds ago");
        }

        String time = "";
        for (int i = 0; i < timeArray.size(); i++) {
            time = time + timeArray.get(i);
            if ( i != timeArray.size() -1 )
                time = time + ", ";
        }
        if ( time == "" )
            time = "Now";
        return time + "";
    }
}
