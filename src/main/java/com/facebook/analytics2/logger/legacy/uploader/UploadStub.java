/*
 * Empty package-private class with no members or behaviour.
 */
package com.facebook.analytics2.logger.legacy.uploader;

class UploadStub {}
