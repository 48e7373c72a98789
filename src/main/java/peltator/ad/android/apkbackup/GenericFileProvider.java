package peltator.ad.android.apkbackup;

import a.g.a.b;

/**
 * Adds no behavior; everything comes from the superclass b.
 */
public class GenericFileProvider extends b {
}
