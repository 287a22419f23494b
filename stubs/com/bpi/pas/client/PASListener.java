/*
 * Stand-in for the outside product-activation client, which no registry serves. It is not the
 * real client: the game only hands a listener over, and this stand-in never calls it back.
 */
package com.bpi.pas.client;

public interface PASListener {
}
