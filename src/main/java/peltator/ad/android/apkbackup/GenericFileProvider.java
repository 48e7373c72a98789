package peltator.ad.android.apkbackup;

import androidx.core.content.FileProvider;

/**
 * Adds no behavior; everything comes from the superclass FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
