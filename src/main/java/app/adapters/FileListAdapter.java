/*
 * Binds a list of Material entries to rows inflated from item_material, and reuses row views
 * through a ViewHolder stored as each row's tag. Click listeners and the accent tint are set up
 * once, when a row is inflated. The item-specific state is rewritten on every bind: the button
 * tags, the download button's visibility, the name, the size and the file-type icon. That is what
 * keeps a recycled row in step with the Material it now shows.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.conference.AppConfig;
import app.conference.MaterialDownloader;

import app.model.Material;

import java.util.ArrayList;

import pl.mkonferencja.mowievents.R;
import pl.elnobex.mkonferencja.MKApp;

public class FileListAdapter extends ContextBaseAdapter {

    /**
     * Receives a row's Material on share and on its other action; the adapter only stores the
     * listener in a public field.
     */
    public interface FileActionListener {
        void onShareClick(Material item);
        void onItemAction(Material item, View sender);
    }

    /**
     * Holds a row's child views so findViewById runs only when a row is inflated, not on each
     * rebind.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView fileName;
        public TextView fileSize;
        public ImageButton downloadButton;
        public ImageView shareButton;
    }

    /**
     * Not final, so the list can be replaced. getCount treats null as empty, while getItem and
     * getView index into the list directly.
     */
    public ArrayList<Material> items;
    public final FileActionListener listener;
    public final Context context;

    public FileListAdapter(ArrayList<Material> items, FileActionListener listener, Context context) {
        super(context);
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the parent list adds the returned row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material, parent, false);
            // Config is read only on inflation, so a reused row keeps the tint and share-button
            // state it got when it was first created.
            final AppConfig config = MKApp.getInstance().getAppConfig();
            holder = new ViewHolder();
            holder.fileName = convertView.findViewById(R.id.textViewFileName);
            holder.fileSize = convertView.findViewById(R.id.textViewFileSize);
            holder.icon = convertView.findViewById(R.id.imageViewFileIcon);
            holder.downloadButton = convertView.findViewById(R.id.imageButtonFileDownload);
            holder.shareButton = convertView.findViewById(R.id.imageButtonFileShare);
            holder.icon.setColorFilter(config.accentColor);
            holder.downloadButton.setColorFilter(config.accentColor);
            holder.shareButton.setColorFilter(config.accentColor);
            convertView.setTag(holder);

            // Without module 105 the share button is collapsed and disabled
            if (!config.isModuleEnabled(105)) {
                // The cast requires the share button's parent in item_material to be a
                // RelativeLayout; any other parent type throws ClassCastException.
                final ViewGroup.LayoutParams lp1 = holder.shareButton.getLayoutParams();
                ((RelativeLayout.LayoutParams)lp1).width = 1;
                holder.shareButton.setLayoutParams(lp1);
                holder.shareButton.setAlpha(0f);
                holder.shareButton.setEnabled(false);
            }

            // Listeners are attached once per inflated row and receive the adapter rather than an
            // item; the Material tags below are set again on each bind.
            holder.shareButton.setOnClickListener(new ShareClickListener(this) );
            holder.downloadButton.setOnClickListener(new DownloadClickListener(this));
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Material item = items.get(position);
        // The tags are overwritten every time, so a recycled row's buttons carry the item now at
        // this position, not the previous one.
        holder.shareButton.setTag(item);
        holder.downloadButton.setTag(item);
        // Reset to VISIBLE first, because a recycled row may still be GONE from an earlier item
        // whose file was already present.
        holder.downloadButton.setVisibility(View.VISIBLE);

        if (MaterialDownloader.hasFile(context, item)) {
            holder.downloadButton.setVisibility(View.GONE);
        }

        holder.fileName.setText(item.name);

        // A null or empty size shows as blank text.
        holder.fileSize.setText(TextUtils.isEmpty(item.size) ? "" : item.size);
        // The default icon is set first. Later matches override earlier ones, and these are
        // substring tests, so "a.pdf.xlsx" ends with the xls icon. item.url must be non-null.
        holder.icon.setImageResource(R.drawable.ic_file_default);
        if (item.url.contains(".pdf")) {
            holder.icon.setImageResource(R.drawable.ic_file_pdf);
        }
        if (item.url.contains(".doc") || item.url.contains(".docx")) {
            holder.icon.setImageResource(R.drawable.ic_file_doc);
        }
        if (item.url.contains(".ppt") || item.url.contains(".pptx") || item.url.contains(".pps") || item.url.contains(".ppsx")) {
            holder.icon.setImageResource(R.drawable.ic_file_ppt);
        }
        if (item.url.contains(".xls") || item.url.contains(".xlsx")) {
            holder.icon.setImageResource(R.drawable.ic_file_xls);
        }
        // Returns the same view object it reused, or the one it inflated.
        return convertView;
    }
}
