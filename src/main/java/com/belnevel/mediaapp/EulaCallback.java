package com.belnevel.mediaapp;

import java.io.Serializable;

/**
 * Receives the answer of the EULA page. It travels to EulaActivity as an Intent extra, so the
 * activity calls a copy of the caller's object.
 */
public interface EulaCallback extends Serializable
{
    void onEulaAgree();

    void onEulaCancel();
}
