package com.syrerix.home.common.listener;

/**
 * The end of a file job (save, copy, compress): the file or path made, or the reason it failed.
 */
public interface NaxFileToolsListener {

    void onNaxFileSuccess(Object result);

    void onNaxFileFailure(Object error);
}
