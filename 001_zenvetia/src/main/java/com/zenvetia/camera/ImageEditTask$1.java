/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenvetia.camera;

class ImageEditTask$1 {

}
