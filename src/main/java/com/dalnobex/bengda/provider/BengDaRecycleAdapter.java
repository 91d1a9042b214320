/*
 * RecyclerView counterpart of the same delegation: a row view is inflated once per holder, and
 * each bind picks the BaseProvider registered for the item's type and lets it fill that holder's
 * view. A tap on the row opens the bound item through the activity.
 */
package com.dalnobex.bengda.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BengDaInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BengDaRecycleAdapter extends RecyclerView.Adapter<BengDaViewHolder> {
    BaseActivity baseActivity;
    List<BengDaInfo> lists;
    Map<Integer, BaseProvider> providerMap;

    private void initProvider() {
        ImageProvider imageProvider = new ImageProvider( baseActivity );
        addProvider( imageProvider );
        ErrorPrivoder errorPrivoder = new ErrorPrivoder( baseActivity );
        addProvider( errorPrivoder );
    }

    public void addProvider(BaseProvider provider) {
        if (providerMap == null) {
            providerMap = new HashMap<Integer, BaseProvider>();
        }
        providerMap.put( provider.getType(), provider );
    }

    public BengDaRecycleAdapter(BaseActivity baseActivity, List<BengDaInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
        initProvider();
    }

    public BengDaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from( baseActivity.getApplicationContext() ).inflate( R.layout.item_bengda_info, parent, false );
        // Holders are always built with isDetail 0, and the row is inflated against parent without
        // attaching, as RecyclerView requires.
        BengDaViewHolder bengDaViewHolder = new BengDaViewHolder( view, baseActivity, 0 );
        return bengDaViewHolder;
    }

    @Override
    public void onBindViewHolder(BengDaViewHolder holder, int position) {
        final BengDaInfo bengDaInfo = lists.get( position );
        BaseProvider baseProvider = providerMap.get( getItemViewType( position ) );
        // Passing the holder's existing view means BaseProvider.getView takes its reuse branch and
        // reads the holder back from the view's tag instead of creating a new one; its return
        // value is not needed.
        baseProvider.getView( position, holder.convertView, bengDaInfo );
        holder.convertView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this bind's item, and each rebind replaces it with one for
                // the current item.
                baseActivity.goBengDaInfo( bengDaInfo );
            }
        } );
    }

    @Override
    public int getItemViewType(int position) {
        return lists.get( position ).getType();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
}
