package com.galnolio.antoine.phonehistory;

import androidx.core.content.FileProvider;

/**
 * Generic file provider used to access content of the applications folder for intent.
 * @see androidx.core.content.FileProvider
 */
public class GenericFileProvider extends FileProvider {
}
