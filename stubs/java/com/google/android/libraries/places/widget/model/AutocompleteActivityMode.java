// Stand-in for Google's Places SDK AutocompleteActivityMode.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {FULLSCREEN}
