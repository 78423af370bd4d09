/*
 * Declares a class in the widget package with no fields or methods.
 */
package com.selvetra.ixreto.widget;

public class FaceUploadDialog {
}
