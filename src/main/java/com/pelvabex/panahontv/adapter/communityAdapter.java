/*
 * Shows community posts as list rows, each with a poster name, an elapsed-time label, a profile
 * picture and a sticker image. Tapping the sticker opens a popup with a larger sticker and its
 * description. Posts are kept in the adapter's own list, which add fills and clear empties
 * alongside the base adapter's storage. getCount and getItem read only that list, so posts put
 * into the base storage by other ArrayAdapter methods are not shown. getView builds each row from
 * a post and turns its timestamp into text through getDurationBreakdown.
 */
package com.pelvabex.panahontv.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvabex.panahontv.R;
import com.pelvabex.panahontv.model.communityItem;
import com.pelvabex.panahontv.utils.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for community posts. Rows are counted and looked up from its own list, and add and
 * clear keep that list in step with the base adapter's storage.
 */
public class communityAdapter extends ArrayAdapter<communityItem> {

    /**
     * Holds the row built by the most recent getView call and is overwritten on each call.
     */
    View row;
    /**
     * Backing list for getCount and getItem, so posts must go in through add to appear as rows.
     */
    private List<communityItem> communityItem = new ArrayList<>();
    /**
     * Replaced with a new loader on every getView call.
     */
    public ImageLoader imageLoader;

    public communityAdapter(Context context, int resource) {
        super(context, resource);
    }
    @Override
    public void add(communityItem object) {
        // Added to both lists so the base storage stays in step; super.add also notifies the list
        // view when notify-on-change is on, which is the ArrayAdapter default.
        communityItem.add(object);
        super.add(object);
    }
    @Override
    public int getCount() {
        return this.communityItem.size();
    }
    @Override
    public communityItem getItem(int index) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return this.communityItem.get(index);
    }
    /**
     * Empties the own list and the base adapter's storage. Since getCount and getItem read the own
     * list, no rows are shown afterwards.
     */
    public void clear() {
        communityItem.clear();
        super.clear();
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        row = convertView;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call whatever convertView holds, and the row field then
        // refers to this new view.
        row = inflater.inflate(R.layout.community_list_layout, parent, false);

        final communityItem coment = getItem(position);

        TextView community_time     = (TextView) row.findViewById(R.id.community_time);
        TextView community_name     = (TextView) row.findViewById(R.id.community_name);

        CircleImageView community_img_profile = (CircleImageView) row.findViewById(R.id.community_img_profile);

        ImageView       community_stickers  = (ImageView) row.findViewById(R.id.community_stickers);
        community_name.setText(coment.community_detail);
        // Looks up a drawable named wcode followed by the sticker value, so a sticker value of 12
        // looks for wcode12; getIdentifier returns 0 when no such drawable exists.
        int id = row.getResources().getIdentifier("wcode"+coment.community_stickers, "drawable", "com.pelvabex.panahontv");
        community_stickers.setImageResource(id);

        imageLoader=new ImageLoader(row.getContext());
        // kk is the 1-24 hour field. If parsing fails, the stack trace is printed and the time
        // label keeps the text from the layout.
        String FORMAT_DATETIME ="yyyy-MM-dd kk:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATETIME);
        try {
            Date date = sdf.parse(coment.community_time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Elapsed time is now minus the post time in milliseconds; a post time in the future
            // gives a negative value, which getDurationBreakdown shows as Now.
            long timeInMillis = System.currentTimeMillis() - cal.getTimeInMillis();

            community_time.setText(getDurationBreakdown(timeInMillis));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A profile value of 0, in any letter case, shows the default icon; any other value is put
        // into a Graph picture URL for a 150 by 150 image.
        if (!coment.community_profile.equalsIgnoreCase("0")){
            imageLoader.DisplayImage("https://graph.facebook.com/"+ coment.community_profile +"/picture?type=normal&width=150&height=150",community_img_profile);
        } else {
            community_img_profile.setImageResource(R.drawable.ic_profile);
        }

        // The listener captures this row's post, so a tap opens the popup for that post's sticker
        // and description.
        community_stickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhoto(coment.community_stickers,coment.description, 150, 150);
            }
        });
        return row;
    }
    /**
     * Builds a dialog with no title and a transparent background, showing the sticker image above
     * the description text inside a rounded popup background.
     */
    private void loadPhoto(String sticker, String description, int imageWidth, int imageHeight) {
        Dialog builder = new Dialog(getContext());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.alpha(0)));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //nothing;
            }
        });

        ImageView imageView = new ImageView(getContext());
        TextView  txtdesc    = new TextView(getContext());
        LinearLayout ll = new LinearLayout(getContext());
        InputStream is = null;
        // Reads stickers/wcode<sticker>.png from assets. An IOException on open is swallowed and
        // leaves the stream null, and the stream is closed right after decoding.
        try {
            is = getContext().getResources().getAssets().open("stickers/"+"wcode"+sticker+".png");
        } catch (IOException e) {}
        Bitmap image = BitmapFactory.decodeStream(is);
        try {
            if (is != null) is.close();
        } catch (IOException e) {}
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        imageView.setImageBitmap(image);
        imageView.setPadding(20,20,20,5);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        txtdesc.setText(description);
        ll.setOrientation(LinearLayout.VERTICAL);
        txtdesc.setTextSize(14);
        txtdesc.setLayoutParams(lp2);
        lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        ll.setLayoutParams(lp);

        // Both children share lp, so the image and the text are each wrapped to their content and
        // centred.
        ll.addView(imageView, lp);
        ll.addView(txtdesc, lp);
        ll.setBackgroundResource(R.drawable.round_bg_popup);
        builder.addContentView(ll, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.show();
    }
    public static String getDurationBreakdown(long millis)
    {
        // Splits the elapsed time into whole units; for example, 90,061,000 ms gives 1 sec, 1 min,
        // 1 hour and 1 day.
        int seconds = (int) (millis / 1000) % 60 ;
        int minutes = (int) ((millis / (1000*60)) % 60);
        int hours   = (int) ((millis / (1000*60*60)) % 24);
        // Days do not wrap, so 400 days shows "400 days ago".
        int days    = (int) (millis / (1000*60*60*24));

        ArrayList<String> timeArray = new ArrayList<String>();

        // Only the largest nonzero unit is kept, so 90,061,000 ms becomes just "1 day ago" and
        // 59,000 ms becomes "59 secs ago"; a count of exactly 1 uses the singular word.
        if ( days > 0) {
            if ( days == 1 )
                timeArray.add(String.valueOf(days) +" day ago");
            else
                timeArray.add(String.valueOf(days) +" days ago");
        } else if(hours > 0)
        {
            if ( hours == 1 )
                timeArray.add(String.valueOf(hours) + " hour ago");
            else
                timeArray.add(String.valueOf(hours) + " hours ago");
        }else if(minutes > 0)
        {
            if ( minutes == 1 )
                timeArray.add(String.valueOf(minutes) + " min ago");
            else
                timeArray.add(String.valueOf(minutes) + " mins ago");
        }else if(seconds > 0)
        {
            if ( seconds == 1 )
                timeArray.add(String.valueOf(seconds) + " sec ago");
            else
                timeArray.add(String.valueOf(seconds) + " secs ago");
        }

        // timeArray holds at most one entry, so the join loop returns that entry unchanged and
        // never adds a comma.
        String time = "";
        for (int i = 0; i < timeArray.size(); i++) {
            time = time + timeArray.get(i);
            if ( i != timeArray.size() -1 )
                time = time + ", ";
        }
        // Under one second, or a negative input, adds no entry and leaves time as the empty
        // literal, so the result is Now.
        if ( time == "" )
            time = "Now";
        return time + "";
    }
}
