/*
 * Favorites response whose data list stays null unless it is filled.
 */
package com.dalnobex.bengda.entity;

import java.util.ArrayList;

public class FavoriteData extends BaseEntity {
    public ArrayList<FavouriteInfo> data;
}
