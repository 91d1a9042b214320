/*
 * Adapts a list of BengDaInfo for a ListView by handing each row to a BaseProvider chosen by the
 * item's type. Providers live in a map keyed by their getType value, with the image and error
 * providers registered at construction; a later addProvider with the same type replaces the
 * earlier one. getView pushes the adapter's area id into the chosen provider before asking it for
 * the view, because one provider instance serves every row of its type.
 */
package com.dalnobex.bengda.provider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.entity.BengDaInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BengDaAdapter extends BaseAdapter {

    BaseActivity baseActivity;
    List<BengDaInfo> lists;
    Map<Integer, BaseProvider> providerMap;
    int showAreaOwId;

    public BengDaAdapter(BaseActivity baseActivity, List<BengDaInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
        initProvider();

    }

    public void setShowAreaOwId(int showAreaOwId) {
        this.showAreaOwId = showAreaOwId;
    }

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

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return lists.get( position ).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item's type must have a registered provider; otherwise get returns null and the
        // next line throws.
        BaseProvider baseProvider = providerMap.get( getItemViewType( position ) );
        baseProvider.setShowAreaOwId( showAreaOwId );
        return baseProvider.getView( position, convertView, lists.get( position ) );
    }
}
