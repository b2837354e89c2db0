/*
 * Builds the list screens on top of MivorioActivity. The base onCreate calls setMainLayout to
 * inflate recycler_main, then this onCreate finds the recycler, gives it a vertical linear layout
 * and an adapter. The adapter turns each name from getActivityClasses() into a class name once,
 * when it is built, and each bind looks up that screen's label and wires the row to start it.
 */
package com.mivorio.dev24957.app143700;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of list screens: one row per entry of getActivityClasses(), showing that screen's title;
 * a tap starts that screen.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    /**
     * MivorioActivity.onCreate calls this before it sets the title or tints icons, so the layout
     * exists for them.
     */
    @Override
    protected void setMainLayout() {
        setContentView(R.layout.recycler_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: it inflates the layout, and the recycler lookup below would find nothing
        // without it.
        super.onCreate(savedInstanceState);

        // The cast requires the recyclerView id in recycler_main to be a DetachingRecyclerView.
        DetachingRecyclerView list = (DetachingRecyclerView) findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ActivityAdapter(getActivityClasses()));
    }

    private final class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] classNames;

        ActivityAdapter(String[] activityClasses) {
            // Resolved up front with one slot per configured name, so row count and order follow
            // the array exactly, and binding does no name lookup.
            classNames = new String[activityClasses.length];
            for (int i = 0; i < activityClasses.length; i++)
                classNames[i] = ActivityUtils.resolveActivityClass(MivorioRecyclerActivity.this, activityClasses[i]);
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // simple_list_item_1 has a TextView as its root, which the cast in onBindViewHolder
            // needs; false lets the RecyclerView attach the row itself.
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is the holder.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String className = classNames[position];
            PackageManager pm = getPackageManager();
            // Fallback title used when the package manager has no entry for the class.
            CharSequence title = className;
            try {
                title = pm.getActivityInfo(new ComponentName(MivorioRecyclerActivity.this, className), 0).loadLabel(pm);
            }
            catch (PackageManager.NameNotFoundException e) {
                // An unlisted screen shows its class name.
            }
            ((TextView) holder.itemView).setText(title);
            // Set again on every bind because rows are recycled; each listener captures the class
            // of the row's current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent().setClassName(MivorioRecyclerActivity.this, className));
                }
            });
        }
    }
}
