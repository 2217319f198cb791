/*
 * Enriches and saves uplink terminal events. saveTerminalEvent gives the event a time string and a
 * Redis-sequenced id, fills spec fields from the message spec for its topic and that spec's
 * parent, and Base64-decodes the detail by the product's data-exchange protocol. It then checks
 * the decoded detail for gateway envelopes at two depths and saves each child payload through
 * saveGatewayEventData, which climbs the terminal relation chain and saves a copy for each parent.
 * The gateway's own event is saved last, holding the decoded detail. findTerminalEventByterminlId
 * supplies the device lookup through a native SQL query.
 */
package com.ai.bss.terminal.event.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.HexStringUtil;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventProcessService;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.event.service.TerminalSubscribeService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalEventServiceImpl implements TerminalEventService {

    private static final Logger log = LoggerFactory.getLogger(TerminalEventServiceImpl.class);

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    @Autowired
    MessageParsingService messageParsingService;

    @Autowired
    TerminalSubscribeService terminalSubscribeService;

    @Autowired
    TerminalEventESService terminalEventESService;

    @Autowired
    TerminalEventProcessService terminalEventProcessService;

    /**
     * Takes the literal text Empty when the property is absent.
     */
    @Value("${linkage.handleTerminalEvent.url:Empty}")
    private String linkageTerminalEventUrl;

    /**
     * Supplies the sequence that each saved event's id is drawn from.
     */
    @Resource
    private RedisCacheUtil redisCacheUtil;

    /**
     * Runs the native device lookup in findTerminalEventByterminlId.
     */
    @Autowired
    EntityManager entityManager;

    /**
     * Looks up clientId with relations owned by platformClientId excluded from the parent join,
     * copies spec id, name and IMEI onto the event, and saves it. If the device has a parent
     * terminal, it builds a copy with the same time, detail and topic for that parent and
     * recurses, so one event is saved for each level of the chain. platformClientId stays fixed at
     * every level.
     */
    private void saveGatewayEventData(TerminalEvent clientDataEvent,String clientId,String platformClientId){
        TerminalEventDto  terminal= this.findTerminalEventByterminlId(clientId,platformClientId);
        if(terminal == null){
            // Both callers in saveTerminalEvent catch and ignore this, so an unknown device only
            // skips its own save. Events already saved at lower levels of the chain stay saved.
            throw  new BaseException("21101","设备不存在！");
        }else{
            clientDataEvent.setResourceSpecId(terminal.getResourceSpecId());
            clientDataEvent.setResourceName(terminal.getResourceName());
            clientDataEvent.setImei(terminal.getImei());
            String parentTerminalId = terminal.getParentTerminalId();
            // The save comes before the recursion, so this device's event persists even if its
            // parent's lookup then throws.
            terminalEventProcessService.saveTerminalEventObj(clientDataEvent);

            if(!StringUtils.isEmpty(parentTerminalId)){
                TerminalEvent gatewayTerminalEvent = new  TerminalEvent();
                gatewayTerminalEvent.setResourceId(parentTerminalId);
                gatewayTerminalEvent.setEventTime(clientDataEvent.getEventTime());
                gatewayTerminalEvent.setEventTimeStr(clientDataEvent.getEventTimeStr());
                gatewayTerminalEvent.setDetailInfo(clientDataEvent.getDetailInfo());
                gatewayTerminalEvent.setMessageTopic(clientDataEvent.getMessageTopic());
                this.saveGatewayEventData(gatewayTerminalEvent,parentTerminalId,platformClientId);
            }
        }
    }

    /**
     * 保存上行事件
     */
    @Override
    public TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent) {
        log.debug("保存上行事件，terminalEvent：{}", JSONObject.toJSONString(terminalEvent));
        // A missing event time is set to the current time, so the formatting below always has a
        // value.
        if(terminalEvent.getEventTime() == null){
            terminalEvent.setEventTime(new Timestamp(System.currentTimeMillis()));
        }

        // The formatter is built on each call because SimpleDateFormat is not thread-safe and this
        // service bean is shared.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        terminalEvent.setEventTimeStr(sdf.format(terminalEvent.getEventTime()));

        try {
            // Any failure to get an id aborts the whole save before anything is persisted.
            terminalEvent.setTerminalEventId(String.valueOf(redisCacheUtil.getRedisTerminalEventIdSeq()));
        } catch (Exception e) {
            throw new BaseException("事件ID生成失败！");
        }

        //获取终端消息规格信息
        TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(terminalEvent.getMessageTopic() == null ? "uploadInfo" : terminalEvent.getMessageTopic(), Long.valueOf(terminalEvent.getResourceSpecId()));
        // A null topic was looked up as uploadInfo. Long.valueOf throws for a null or non-numeric
        // resource spec id before this check is reached.
        if (terminalMessageSpec == null) {
            throw new BaseException("messageTopic或eventSpecId不正确！");
        }
        terminalEvent.setEventSpecName(terminalMessageSpec.getSpecName());
        terminalEvent.setEventSpecId(String.valueOf(terminalMessageSpec.getSpecId()));
        // The parent spec supplies the type name, type id and type topic. If it is missing, those
        // fields stay unset and the save goes on.
        if (terminalMessageSpec.getUpSpecId() != null) {
            TerminalMessageSpec upTerminalMessageSpec = terminalMessageSpecService.findTerminalMessageSpecById(terminalMessageSpec.getUpSpecId());
            if (upTerminalMessageSpec != null) {
                terminalEvent.setEventTypeName(upTerminalMessageSpec.getSpecName());
                terminalEvent.setMessageTypeId(String.valueOf(upTerminalMessageSpec.getSpecId()));
                terminalEvent.setMessageType(upTerminalMessageSpec.getMessageTopic());
            }
        }
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(Long.valueOf(terminalEvent.getResourceSpecId()));
        if (resourceSpec == null) {
            throw new BaseException("该设备无产品信息！");
        }
        // When the product has no data-exchange protocol, code 701002001 is used, which takes the
        // UTF-8 decode path below.
        String dataExchangeProtocol = resourceSpec.getDataExchangeProtocol() == null ? "701002001" : resourceSpec.getDataExchangeProtocol().toString();
        Long physicalProtocol = resourceSpec.getPhysicalProtocol();

        String parsingDetailInfo = terminalEvent.getDetailInfo();

        if (physicalProtocol != null) {
            characteristicSpecValueService.acquireCharacteristicSpecValue(physicalProtocol);
        }
        // Long.parseLong throws if the protocol value is not numeric, which ends the save.
        characteristicSpecValueService.acquireCharacteristicSpecValue(Long.parseLong(dataExchangeProtocol));
        //业务数据 解析
        if (!"MESSAGE_TYPE_UP_STATUS".equals(terminalMessageSpec.getMessageCode())) {
            // Status messages skip decoding and keep the raw detail. A null child-upload flag is
            // stored as false, so the saved flag is never null.
            if (terminalEvent.getChildTerminalUpload() == null) {
                terminalEvent.setChildTerminalUpload(false);
            }
            // Child uploads come in already decoded, so their detail is used as it is.
            if (terminalEvent.getChildTerminalUpload()) {
                parsingDetailInfo = terminalEvent.getDetailInfo();
            } else {
                try {
                    // Codes 701002001 and 701002003 turn the Base64 into UTF-8 text; for example,
                    // eyJhIjoxfQ== becomes {"a":1}. Code 701002002 renders the decoded bytes as
                    // hex, and any other code keeps the raw detail.
                    if ("701002001".equals(dataExchangeProtocol)) {
                        parsingDetailInfo = new String(Base64.getDecoder().decode(terminalEvent.getDetailInfo()),"UTF-8");
                    } else if ("701002002".equals(dataExchangeProtocol)) {
                        parsingDetailInfo = HexStringUtil.encodeHex(Base64.getDecoder().decode(terminalEvent.getDetailInfo()));

                    } else if ("701002003".equals(dataExchangeProtocol)) {
                        parsingDetailInfo = new String(Base64.getDecoder().decode(terminalEvent.getDetailInfo()),"UTF-8");
                    }
                } catch (Exception e) {
                    // parsingDetailInfo is assigned only on success, so a decoding failure leaves
                    // the raw detail to be saved.
                    log.error("无法解析事件数据,但不影响数据保存。");
                }
            }
        }

        /**
         * 网关的子设备数据处理
         */
        try{
            // The decoded detail may be a gateway envelope {clientId, topic, data}. When it is,
            // the inner data is also saved as an event of that child device; a detail with no
            // clientId is no envelope. Non-JSON detail, a missing device or any other failure
            // ends this step silently, so the gateway's own event is still saved.
            JSONObject parsingDetailInfoJson = JSONObject.parseObject(parsingDetailInfo);
            if(!StringUtils.isEmpty(parsingDetailInfoJson.getString("clientId"))){
                TerminalEvent clientDataEvent = new  TerminalEvent();
                clientDataEvent.setResourceId(parsingDetailInfoJson.getString("clientId"));
                clientDataEvent.setMessageTopic(parsingDetailInfoJson.getString("topic"));
                clientDataEvent.setDetailInfo(parsingDetailInfoJson.getString("data"));
                clientDataEvent.setEventTime(terminalEvent.getEventTime());
                clientDataEvent.setEventTimeStr(terminalEvent.getEventTimeStr());
                // The gateway's own resource id is passed so its relation to the child is left out
                // of the parent join. The chain then climbs to other parents and never back to the
                // sending gateway.
                this.saveGatewayEventData(clientDataEvent,clientDataEvent.getResourceId(),terminalEvent.getResourceId());
            }
        }catch (Exception e){
        }

        // This is the second envelope form, one level deeper: the outer JSON's data field holds an
        // envelope, and both clientId and topic must be present. For example,
        // {"data":"{\"clientId\":\"c1\",\"topic\":\"t\",\"data\":\"x\"}"} saves an event for
        // device c1 with detail x. Any parse or lookup failure is swallowed, as in the block
        // above.
        try{
            JSONObject parsingDetailInfoJson = JSONObject.parseObject(parsingDetailInfo);
            String clientData = parsingDetailInfoJson.getString("data");
            JSONObject clientDataJson = JSONObject.parseObject(clientData);
            if(!StringUtils.isEmpty(clientDataJson.getString("clientId")) && !StringUtils.isEmpty(clientDataJson.getString("topic"))){
                TerminalEvent clientDataEvent = new  TerminalEvent();
                clientDataEvent.setResourceId(clientDataJson.getString("clientId"));
                clientDataEvent.setMessageTopic(clientDataJson.getString("topic"));
                clientDataEvent.setDetailInfo(clientDataJson.getString("data"));
                clientDataEvent.setEventTime(terminalEvent.getEventTime());
                clientDataEvent.setEventTimeStr(terminalEvent.getEventTimeStr());
                this.saveGatewayEventData(clientDataEvent,clientDataEvent.getResourceId(),terminalEvent.getResourceId());
            }
        }catch (Exception e){
        }

        // The gateway event is stored with the decoded text rather than the Base64 it arrived
        // with.
        terminalEvent.setDetailInfo(parsingDetailInfo);


        // The gateway event is saved only after every child event has been saved.
        terminalEventProcessService.saveTerminalEventObj(terminalEvent);


        log.debug("保存后的事件，terminalEvent：{}", JSONObject.toJSONString(terminalEvent));
        return terminalEvent;
    }

    /**
     * Joins the terminal to its product spec, the spec record and any relation row where it is the
     * related resource and the owner is not parentTermianId. It returns the first row, newest spec
     * first, or null when there are none. An empty terminalId drops the id filter, so the first
     * row over all terminals comes back. With several parents, only the first row's parent is
     * used.
     */
    public TerminalEventDto findTerminalEventByterminlId(String terminalId, String parentTermianId){
        CheckSqlInjection.checkObject(terminalId);
        CheckSqlInjection.checkObject(parentTermianId);
        StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId,t.resource_name resourceName,t.resource_secret resourceSecret,r.PRODUCT_KEY productKey, s.SPEC_NAME specName,r.SPEC_ID resourceSpecId,t.imei  ,tr.RESOURCE_ID parentTerminalId ");
        StringBuilder sqlFrom = new StringBuilder( " from res_terminal t left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID left join cb_spec s on r.SPEC_ID = s.SPEC_ID left join res_terminal_rela tr on (tr.REL_RESOURCE_ID = t.RESOURCE_ID and tr.RESOURCE_ID != :parentTerminalId) ");

        // The always-true 1=1 lets the optional filter be added with a plain and.
        StringBuilder sqlParam = new StringBuilder(" where 1=1  ");

        boolean hasTerminalId = !StringUtils.isEmpty(terminalId);
        if(hasTerminalId){
            sqlParam.append(" and  t.RESOURCE_ID = :terminalId");
        }
        sqlParam.append(" order by s.CREATE_DATE desc ");

        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();

        Query query = entityManager.createNativeQuery(sqlStr);
        // String.valueOf turns a null parent into the text null, so this parameter is always
        // bound.
        query.setParameter("parentTerminalId", String.valueOf(parentTermianId));
        if(hasTerminalId){
            query.setParameter("terminalId", terminalId);
        }

        // Only these five aliases are declared as scalars, so productKey, specName and
        // resourceSecret are not mapped onto the DTO.
        query.unwrap(SQLQuery.class).addScalar("resourceId",StandardBasicTypes.STRING).addScalar("resourceSpecId",StandardBasicTypes.STRING).addScalar("resourceName",StandardBasicTypes.STRING).addScalar("imei",StandardBasicTypes.STRING).addScalar("parentTerminalId",StandardBasicTypes.STRING).setResultTransformer(Transformers.aliasToBean(TerminalEventDto.class));

        List<TerminalEventDto> list = query.getResultList();
        if(list == null || list.size() == 0){
            return null;
        }else {
            return list.get(0);
        }
    }
}
