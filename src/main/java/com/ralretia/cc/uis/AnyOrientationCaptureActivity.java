/*
 * Subclasses the barcode scanner's capture screen and adds nothing to it; its body is empty.
 */
package com.ralretia.cc.uis;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {

}
