/*
 * Looks up API subscribers by target value, API name and type. getAPISubscribers checks that the
 * device id, product id and event type are present and that the product id is an integer. It then
 * gathers subscribers that target the device, the product and, when given, the asset model, and
 * keeps those that match the event type.
 */
package com.ai.bss.terminal.event.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminal.event.service.TerminalSubscribeService;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalSubscribeServiceImpl implements TerminalSubscribeService {
    private static final Logger log = LoggerFactory.getLogger(TerminalSubscribeServiceImpl.class);

    @Autowired
    APISubscriberRepository apiSubscriberRepository;

    @Override
    public ArrayList<APISubscriber> findBySubTargetAndTargetValueAndApiNameAndType(String subTarget, String targetValue, String apiName, String type) {

        // The repository result is returned as it is.
        ArrayList<APISubscriber> apiSubscriberList = apiSubscriberRepository.findBySubscribeTargetAndTargetValueAndApiNameAndType(subTarget, targetValue, apiName, type);

        return apiSubscriberList;
    }

    @Override
    public ArrayList<APISubscriber> findByParamsAndApiName(String deviceId, String apiName) {

        // The device id is matched against the subscription target value.
        ArrayList<APISubscriber> apiSubscriberList = apiSubscriberRepository.findByTargetValueAndApiName(deviceId, apiName);

        return apiSubscriberList;
    }

    @Override
    public ArrayList<APISubscriber> getAPISubscribers(String deviceId, String resourceSpecId, String assetModelId, String apiName) {
        // Each empty if-branch acts as a guard: a null or empty value falls to the else branch and
        // throws.
        if (deviceId != null && !StringUtils.isEmpty(deviceId)) {
            //设备ID
        } else {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
        }

        if (resourceSpecId != null && !StringUtils.isEmpty(resourceSpecId)) {
            //产品ID
        } else {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("产品ID"));
        }
        // 判断产品ID是否是数字
        if (!CommonUtils.isInteger(resourceSpecId)) {
            throw new BaseException(ExceptionMsgConsts.illegalParam("产品ID"));
        }

        if (apiName != null && !StringUtils.isEmpty(apiName)) {
            //事件类型
        } else {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("事件类型"));
        }

        // The three target lists are joined without removing duplicates, so a subscriber found
        // under two targets appears twice.
        ArrayList<APISubscriber> apiSubscriberList = findByParams(deviceId);
        apiSubscriberList.addAll(findByParams(resourceSpecId));
        if (!StringUtils.isEmpty(assetModelId)) {
            ArrayList<APISubscriber> byParams = findByParams(assetModelId);
            apiSubscriberList.addAll(byParams);
        }

        ArrayList<APISubscriber> targetSubscribers = new ArrayList<>();
        for (APISubscriber apiSubscriber : apiSubscriberList) {
            // A subscriber is kept when its API name equals apiName exactly, or whenever apiName
            // is a case-insensitive substring of ONLINE-OFFLINE. For example, online or offline
            // keeps every subscriber gathered, while alarm keeps only those whose API name is
            // alarm.
            if (apiName.equals(apiSubscriber.getApiName()) || "online-offline".toUpperCase().contains(apiName.toUpperCase())) {
                targetSubscribers.add(apiSubscriber);
            }
        }
        return targetSubscribers;
    }

    /**
     * Matches on target value alone, whatever the API name or type.
     */
    private ArrayList<APISubscriber> findByParams(String targetValue) {
        ArrayList<APISubscriber> apiSubscriberList = apiSubscriberRepository.findByTargetValue(targetValue);
        return apiSubscriberList;
    }
}
