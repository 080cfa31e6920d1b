/*
 * Holds the camera provider and a flag read by device enumeration.
 */
package com.mibevo.lmi.camera

import androidx.camera.lifecycle.ProcessCameraProvider

lateinit var globalProvider: ProcessCameraProvider

var showAllSupportedCameras = false
