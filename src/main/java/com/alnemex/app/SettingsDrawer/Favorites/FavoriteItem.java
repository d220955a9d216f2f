/*
 * Plain holder for one favorites row, with its display name, image URL, artwork source id and
 * exhibition source id, plus getters and setters.
 */
package com.alnemex.app.SettingsDrawer.Favorites;

public class FavoriteItem {

    String name;
    String imageUrl;
    /**
     * FavoritesActivity sets this to -1 when the row stands for an exhibition rather than an
     * artwork.
     */
    int artID;
    int exhibitionID;

    public FavoriteItem(String name, String imageUrl, int artID, int exhibitionID) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.artID = artID;
        this.exhibitionID = exhibitionID;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getArtID() {
        return artID;
    }

    public void setArtID(int artID) {
        this.artID = artID;
    }

    public int getExhibitionID() {
        return exhibitionID;
    }

    public void setExhibitionID(int exhibitionID) {
        this.exhibitionID = exhibitionID;
    }
}
