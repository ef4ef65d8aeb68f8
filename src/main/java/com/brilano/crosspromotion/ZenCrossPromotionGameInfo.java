/*
 * Immutable value holder for one promoted game. The constructor takes all seven values in order,
 * and each getter returns one of them unchanged.
 */
package com.brilano.crosspromotion;

/**
 * One promoted game, as the engine hands it to the cross-promotion popups. The image and icon are
 * URLs whose files the engine has downloaded beforehand (see ZenUtils.getFilePath).
 */
public class ZenCrossPromotionGameInfo {
    private final int id;
    private final String name;
    private final String description;
    private final String image;
    private final String imageLandscape;
    private final String icon;
    private final String link;

    /**
     * Arguments are stored as given, with no checks, so any string may be null. image and
     * imageLandscape are neighbouring String parameters, so swapping them at a call site still
     * compiles.
     */
    public ZenCrossPromotionGameInfo(int id, String name, String description, String image,
                                     String imageLandscape, String icon, String link) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.imageLandscape = imageLandscape;
        this.icon = icon;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getImageLandscape() {
        return imageLandscape;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
