/*
 * Adds nothing to GameKayaResponse; parser always creates responses of this type.
 */
package com.jaldanex.game123.updates;

public class BangbetResponse extends GameKayaResponse {
}
