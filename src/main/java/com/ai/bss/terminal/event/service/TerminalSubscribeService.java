/*
 * Finds API subscribers by exact subscription target, by device and api name, or by device,
 * resource spec and asset model ids together with an api name.
 */
package com.ai.bss.terminal.event.service;

import com.ai.bss.terminal.event.model.APISubscriber;

import java.util.ArrayList;

public interface TerminalSubscribeService {

    ArrayList<APISubscriber> findBySubTargetAndTargetValueAndApiNameAndType(String subTarget, String targetValue, String apiName, String type);

    ArrayList<APISubscriber> findByParamsAndApiName(String deviceId, String apiName);

    ArrayList<APISubscriber> getAPISubscribers(String deviceId, String resourceSpecId, String assetModelId, String apiName);
}
