/*
 * Shows a horizontally scrolled set of banner images whose list entries are drawable resource ids
 * stored as text. onCreateViewHolder inflates each row, and the holder finds its ImageView once.
 * onBindViewHolder parses the entry into an id, sets the image and attaches a tap handler. Only
 * the banner at position 1 reacts to a tap: it starts a fixed app if it is installed, and
 * otherwise opens that app's store page.
 */
package jubilee.life.com.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jubilee.life.com.R;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    /**
     * Each entry must be the decimal text of a drawable resource id, and getItemCount reads the
     * size of this list on every call.
     */
    ArrayList<String> banners;

    public BannerAdapter(ArrayList<String> banners) {
        this.banners = banners;
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, final int position) {
        // Integer.parseInt throws NumberFormatException for an entry that is not a whole number,
        // and ContextCompat.getDrawable fails for an id that names no drawable.
        holder.image.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), Integer.parseInt(banners.get(position))));

        holder.itemView.setOnClickListener(v -> {
            // position is the bind-time index captured by the lambda, and a tap on any other
            // banner does nothing.
            if(position == 1){
                openApp(holder.itemView.getContext(), "com.sehatkahani.corp.app");
            }
        });
    }

    private void openApp(Context context, String packageName) {
        // If the app is installed, its launch intent from the package manager is started. If not,
        // an ACTION_VIEW intent for the store details page is started, and when no activity can
        // handle it the exception is caught and a short toast is shown.
        if (isAppInstalled(context, packageName)){
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        }
        else {
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException exception){
                exception.printStackTrace();
                Toast.makeText(context, "App not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, and that
            // is returned as false; flag 0 asks for no extra data.
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout, parent, false));
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public BannerViewHolder(final View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.banner_image);
        }
    }
}
