/*
 * Stores parsed terminal event data and per-resource metric snapshots in Elasticsearch through
 * EsService, and reads them back. saveParseTargeValue loads the characteristic list of a resource
 * spec. It merges incoming string and numeric values into static, measure and calculated maps that
 * persist in Redis under per-resource keys, evaluates calculated formulas with a shared QLExpress
 * runner, writes the maps back, then stores the whole bean in the target index. The query methods
 * turn a DTO into a filter map with transformationParametersFroTerminalEventDto and
 * CommonUtils.beanToMap, then add time range, paging and newest-first eventTime sorting. The three
 * save methods only log failures, and most query methods rethrow them as BaseException code 10010.
 */
package com.ai.bss.terminal.event.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.es.esmanage.service.EsService;
import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ql.util.express.DefaultContext;
import com.ql.util.express.ExpressRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class TerminalEventParseESServiceImpl implements TerminalEventParseESService {

	private static final Logger log = LoggerFactory.getLogger(TerminalEventParseESServiceImpl.class);

	@Autowired
	TerminalMessageSpecService terminalMessageSpecService;

	@Autowired
	ResourceSpecService resourceSpecService;

	@Autowired
	ResourceSpecModelService resourceSpecModelService;

	@Autowired
	CharacteristicSpecValueService characteristicSpecValueService;

	@Autowired
	MessageParsingService messageParsingService;

	@Resource
	private RedisCacheUtil redisCacheUtil;

	private static final ExpressRunner runner = new ExpressRunner();

	@Autowired
	EsService esService;

	/**
	 * Full Redis keys are prefix + resourceId + optional "_" + taskInstanceId; for example,
	 * resourceId 100 with taskInstanceId 7 gives "STATIC_TARGET_100_7", and with no task instance
	 * it gives "STATIC_TARGET_100".
	 */
	private static final String REDIS_STATIC_TARGET_KEY = "STATIC_TARGET_";
	private static final String REDIS_MEASURE_TARGET_KEY = "MEASURE_TARGET_";
	private static final String REDIS_CALCULATE_TARGET_KEY = "CALCULATE_TARGET_";

	/**
	 * Values of CharacteristicSpecDto.charSpecType that sortValue switches on; a blank type is
	 * mapped to "-1" there and matches none of them.
	 */
	private static final String STATIC_TARGET = "1";
	private static final String MEASURE_TARGET = "2";
	private static final String CALCULATE_TARGET = "3";

	/**
	 * 保存ES表单数据 es_terminal_event_data_parse
	 * 
	 * @param terminalDataPoint
	 */
	@Override
	public void saveTerminalEventDataParseForES(TerminalDataPoint terminalDataPoint) {
		// Any serialization or EsService failure is only logged, so the caller cannot tell whether
		// the document was stored.
		try {
			RequestEntity requestEntity = new RequestEntity();
			requestEntity.setTableName("es_terminal_event_data_parse");
			requestEntity.setType("");
			requestEntity.setEntity(JSONObject.toJSONString(terminalDataPoint));
			esService.saveEsEntity(requestEntity);
		} catch (Exception e) {
			log.error("解析后事件数据存入ES数据库失败" + e);
		}
	}

	/**
	 * 保存ES表单数据 es_terminal_event_data_parse
	 * 
	 * @param terminalDataPointMap
	 */
	@Override
	public void saveTerminalEventDataParseForES(Map terminalDataPointMap) {
		try {
			RequestEntity requestEntity = new RequestEntity();
			requestEntity.setTableName("es_terminal_event_data_parse");
			requestEntity.setType("");
			requestEntity.setEntity(JSONObject.toJSONString(terminalDataPointMap));
			esService.saveEsEntity(requestEntity);
		} catch (Exception e) {
			log.error("解析后事件数据存入ES数据库失败" + e.getMessage());
		}
	}

	/**
	 * 保存ES表单数据 es_terminal_event_target_data
	 * 
	 * @param terminalDataPointMap
	 */
	@Override
	@Async
	public void saveTerminalEventTargetForES(Map terminalDataPointMap) {
		// When called through the Spring proxy this runs asynchronously, so the caller does not
		// wait for the index write and does not see its failure.
		try {
			RequestEntity requestEntity = new RequestEntity();
			requestEntity.setTableName("es_terminal_event_target_data");
			requestEntity.setType("");
			requestEntity.setEntity(JSONObject.toJSONString(terminalDataPointMap));
			esService.saveEsEntity(requestEntity);
		} catch (Exception e) {
			log.error("解析后事件指标数据存入ES数据库失败" + e.getMessage());
		}
	}

	@Override
	@Async
	public void saveParseTargeValue(JSONObject beanMap, String parseStringJsonStr, String parseNumberJsonStr) {
		// The characteristic list is looked up by the bean's resourceSpecId; it decides which
		// incoming keys are kept and how each is classified.
		CharacteristicSpecDto characteristicSpecDto = new CharacteristicSpecDto();
		characteristicSpecDto.setSpecId(beanMap.getLong("resourceSpecId"));
		List<CharacteristicSpecDto> targetList = resourceSpecModelService
				.findBusinessSpecCharacteristicUseList(characteristicSpecDto);
		log.debug("targetList:{}", JSON.toJSONString(targetList));
		//获取redis是否存在
		String taskInstanceId = beanMap.get("taskInstanceId") == null ? "" : "_" + beanMap.getString("taskInstanceId");
		String staticStr = (String) redisCacheUtil.get(REDIS_STATIC_TARGET_KEY + beanMap.getString("resourceId") + taskInstanceId);
		String measureStr = (String) redisCacheUtil
				.get(REDIS_MEASURE_TARGET_KEY + beanMap.getString("resourceId") + taskInstanceId);
		String calculateStr = (String) redisCacheUtil
				.get(REDIS_CALCULATE_TARGET_KEY + beanMap.getString("resourceId") + taskInstanceId);
		// A missing or blank cache entry starts an empty map, so the first message for a resource
		// builds the snapshot from scratch.
		JSONObject staticTarget;
		if (StringUtils.isBlank(staticStr)) {
			staticTarget = new JSONObject();
		} else {
			staticTarget = JSONObject.parseObject(staticStr);
		}
		JSONObject measureTarget;
		if (StringUtils.isBlank(measureStr)) {
			measureTarget = new JSONObject();
		} else {
			measureTarget = JSONObject.parseObject(measureStr);
		}
		JSONObject calculateTarget;
		if (StringUtils.isBlank(calculateStr)) {
			calculateTarget = new JSONObject();
		} else {
			calculateTarget = JSONObject.parseObject(calculateStr);
		}
		// The string pass runs before the numeric pass, so a code present in both ends up holding
		// the Double. Formulas are evaluated only in the numeric pass, so without numeric input
		// the cached calculated values are kept unchanged.
		JSONObject parseStringJson = JSON.parseObject(parseStringJsonStr);
		if (!CollectionUtils.isEmpty(parseStringJson)) {
			sortValue(staticTarget, measureTarget, calculateTarget, targetList, parseStringJson, false);
		}
		JSONObject parseNumberJson = JSON.parseObject(parseNumberJsonStr);
		if (!CollectionUtils.isEmpty(parseNumberJson)) {
			sortValue(staticTarget, measureTarget, calculateTarget, targetList, parseNumberJson, true);
		}
		// The merged maps are attached to beanMap so the document written to
		// es_terminal_event_target_data carries the full current snapshot, not just this message's
		// values.
		beanMap.put("staticTarget", staticTarget);
		beanMap.put("measureTarget", measureTarget);
		beanMap.put("calculateTarget", calculateTarget);
		log.debug("staticTarget:{}", staticTarget);
		log.debug("measureTarget:{}", measureTarget);
		log.debug("calculateTarget:{}", calculateTarget);
		log.debug("beanMap:{}", beanMap);
		// Writing the merged maps back lets the next message for the same key start from this
		// state; a code missing from later messages keeps its last value.
		redisCacheUtil.setValueByKey(REDIS_STATIC_TARGET_KEY + beanMap.getString("resourceId") + taskInstanceId,
				staticTarget.toString());
		redisCacheUtil.setValueByKey(REDIS_MEASURE_TARGET_KEY + beanMap.getString("resourceId") + taskInstanceId,
				measureTarget.toString());
		redisCacheUtil.setValueByKey(REDIS_CALCULATE_TARGET_KEY + beanMap.getString("resourceId") + taskInstanceId,
				calculateTarget.toString());
		// This is a plain call on this, not through the Spring proxy, so it runs on the thread
		// already executing saveParseTargeValue.
		saveTerminalEventTargetForES(beanMap);
	}

	/**
	 * Mutates the three target maps in place. Static and measure codes found in srcJson are
	 * stored, as Doubles when number is true and as Strings otherwise. Calculated codes are then
	 * recomputed from this message's numeric values. Example: codes temp (type 2) and idx (type 3,
	 * formula "temp*2"), numeric srcJson {"temp":21.5}; measureTarget.temp becomes 21.5, the
	 * context holds temp=21.5, and idx becomes 43.0.
	 */
	private void sortValue(JSONObject staticTarget, JSONObject measureTarget, JSONObject calculateTarget,
			List<CharacteristicSpecDto> targetList, JSONObject srcJson, boolean number) {
		log.debug("staticTarget:{}", staticTarget);
		log.debug("measureTarget:{}", measureTarget);
		log.debug("calculateTarget:{}", calculateTarget);
		log.debug("targetList:{}", JSON.toJSONString(targetList));
		log.debug("srcJson:{}", srcJson);
		// The context only receives numeric values of static and measure codes present in this
		// srcJson; values cached from earlier messages are not added, so formulas see just the
		// current message.
		DefaultContext<String, Object> context = new DefaultContext<>();
		targetList.forEach(e -> {
			log.debug("target:{}", JSON.toJSONString(e));
			String charSpecCode = e.getCharSpecCode();
			String charSpecType = StringUtils.isBlank(e.getCharSpecType()) ? "-1" : e.getCharSpecType();
			switch (charSpecType) {
			case STATIC_TARGET:// 静态
				if (srcJson.containsKey(charSpecCode)) {
					if (number) {
						context.put(charSpecCode, srcJson.getDoubleValue(charSpecCode));
					}
					staticTarget.put(charSpecCode, number ? srcJson.getDoubleValue(charSpecCode) : srcJson.getString(charSpecCode));
				} else {
					// An absent code is added as null only the first time, so the key shows in the
					// snapshot while an earlier real value is never overwritten.
					if (!staticTarget.containsKey(charSpecCode)) {
						staticTarget.put(charSpecCode, null);
					}
				}
				break;
			case MEASURE_TARGET:// 测量

				if (srcJson.containsKey(charSpecCode)) {
					if (number) {
						context.put(charSpecCode, srcJson.getDoubleValue(charSpecCode));
					}
					measureTarget.put(charSpecCode, number ? srcJson.getDoubleValue(charSpecCode) : srcJson.getString(charSpecCode));
				} else {
					if (!measureTarget.containsKey(charSpecCode)) {
						measureTarget.put(charSpecCode, null);
					}
				}
				break;
			default:
				break;
			}
		});
		if (number) {
			// A second loop is needed because formulas may reference any static or measure code,
			// so the context must be fully filled by the first loop before any evaluation.
			targetList.forEach(e -> {
				String charSpecCode = e.getCharSpecCode();
				String charSpecType = StringUtils.isBlank(e.getCharSpecType()) ? "-1" : e.getCharSpecType();
				if (CALCULATE_TARGET.equals(charSpecType)) {
					String express = e.getDerivationFormula();
					try {
						// The cast throws ClassCastException for a non-Double result; that case
						// and any evaluation error are caught below and stored as null.
						Double result = (Double) runner.execute(express, context, null, true, false);
						calculateTarget.put(charSpecCode, result);
					} catch (Exception ex) {
						calculateTarget.put(charSpecCode, null);
						log.error("计算属性计算错误", ex);
						log.error("context:{}", JSON.toJSONString(context));
						log.error("express:{}", express);
					}
				}
			});
		}
	}

	/**
	 * Fetches the latest target snapshot: filters by resourceId, and by taskInstanceId only when
	 * supplied, then sorts by eventTime descending with page size 1. Errors are returned as an
	 * error ResponseResult rather than thrown.
	 */
	@Override
	public ResponseResult findEventTargetForEs(Map eventTarget) {
		try {
			JSONObject entity = new JSONObject();
			entity.put("resourceId", eventTarget.get("resourceId"));
			if (eventTarget.get("taskInstanceId") != null) {
				entity.put("taskInstanceId", eventTarget.get("taskInstanceId"));
			}
			RequestEntity requestEntity = new RequestEntity();
			requestEntity.setTableName("es_terminal_event_target_data");
			requestEntity.setType("");
			requestEntity.setMethods("");
			requestEntity.setEntity(entity.toJSONString());
			requestEntity.setSortFieldName("eventTime");
			requestEntity.setSortType("desc");
			requestEntity.setPageSize(1);
			log.debug("requestEntity:{}", JSON.toJSONString(requestEntity));
			return esService.findEsEntityList(requestEntity);
		} catch (Exception e) {
			log.error("查询设备指标错误", e);
			return ResponseResult.error("查询设备指标错误");
		}
	}

	/**
	 * 将dto对象转换成实体对象
	 * 
	 * @param terminalDataPointDto
	 * @return TerminalDataPoint
	 */
	private TerminalDataPoint transformationParametersFroTerminalEventDto(TerminalDataPointDto terminalDataPointDto) {
		// Copies the six scalar filter fields that are non-null. Returns null when the DTO is null
		// or has no filters at all. When only resourceIdInArr is non-empty, it returns an empty
		// TerminalDataPoint so callers still build a filter map and can add the id list to it.
		TerminalDataPoint terminalDataPoint = null;
		if (terminalDataPointDto != null) {
			if (terminalDataPointDto.getDataPointId() != null) {
				if (terminalDataPoint == null)
					terminalDataPoint = new TerminalDataPoint();
				terminalDataPoint.setDataPointId(terminalDataPointDto.getDataPointId());
			}
			if (terminalDataPointDto.getTerminalEventId() != null) {
				if (terminalDataPoint == null)
					terminalDataPoint = new TerminalDataPoint();
				terminalDataPoint.setTerminalEventId(terminalDataPointDto.getTerminalEventId());
			}
			if (terminalDataPointDto.getResourceId() != null) {
				if (terminalDataPoint == null)
					terminalDataPoint = new TerminalDataPoint();
				terminalDataPoint.setResourceId(terminalDataPointDto.getResourceId());
			}
			if (terminalDataPointDto.getEventSpecId() != null) {
				if (terminalDataPoint == null)
					terminalDataPoint = new TerminalDataPoint();
				terminalDataPoint.setEventSpecId(terminalDataPointDto.getEventSpecId());
			}
			if (terminalDataPointDto.getMessageTypeId() != null) {
				if (terminalDataPoint == null)
					terminalDataPoint = new TerminalDataPoint();
				terminalDataPoint.setMessageTypeId(terminalDataPointDto.getMessageTypeId());
			}
			if (terminalDataPointDto.getMessageTopic() != null) {
				if (terminalDataPoint == null)
					terminalDataPoint = new TerminalDataPoint();
				terminalDataPoint.setMessageTopic(terminalDataPointDto.getMessageTopic());
			}
			if (terminalDataPointDto.getResourceIdInArr() != null
					&& terminalDataPointDto.getResourceIdInArr().size() != 0) {
				if (terminalDataPoint == null) {
					terminalDataPoint = new TerminalDataPoint();
				}
			}
		}
		return terminalDataPoint;
	}

	/**
	 * 查询物模型分页列表(实时数据)
	 */
	@Override
	public ResponseResult findTerminalEventDataParseES(TerminalDataPointDto terminalDataPointDto, PageInfo pageInfo) {
		TerminalDataPoint terminalDataPoint = transformationParametersFroTerminalEventDto(terminalDataPointDto);
		Map<String, Object> terminalEventMap = null;
		if (terminalDataPoint != null) {
			terminalEventMap = CommonUtils.beanToMap(terminalDataPoint);
			// The whole id list replaces any single resourceId in the filter map.
			if (terminalDataPointDto.getResourceIdInArr() != null
					&& terminalDataPointDto.getResourceIdInArr().size() != 0) {
				terminalEventMap.put("resourceId", terminalDataPointDto.getResourceIdInArr());
			}
		}

		Timestamp ts = null;
		Timestamp te = null;
		try {
			RequestEntity requestEntity = new RequestEntity();
			requestEntity.setTableName("es_terminal_event_data_parse");
			requestEntity.setType("");
			requestEntity.setMethods("");
			requestEntity.setEntity(JSONObject.toJSONString(terminalEventMap));
			// Time bounds are sent as epoch milliseconds in string form. The eventTime field name
			// is set only when at least one bound was given.
			if (!StringUtils.isEmpty(terminalDataPointDto.getStartTime())) {
				ts = TimestampUtils.dateTimeStringToTimestamp(terminalDataPointDto.getStartTime());
				requestEntity.setStartTime(ts.getTime() + "");
			}
			if (!StringUtils.isEmpty(terminalDataPointDto.getEndTime())) {
				te = TimestampUtils.dateTimeStringToTimestamp(terminalDataPointDto.getEndTime());
				requestEntity.setEndTime(te.getTime() + "");
			}
			if (ts != null || te != null) {
				requestEntity.setTimeFieldName("eventTime");
			}
			// The page number from PageInfo is passed as the start number.
			requestEntity.setStartNumber(pageInfo.getPageNumber());
			requestEntity.setPageSize(pageInfo.getPageSize());
			requestEntity.setSortFieldName("eventTime");
			requestEntity.setSortType("desc");
			log.info("requestEntity:\n" + JSONObject.toJSONString(requestEntity));
			return esService.findEsEntityList(requestEntity);
		} catch (Exception e) {
			throw new BaseException("10010", e.getMessage());
		}
	}

	/**
	 * 查询事件预处理数据详情(实时数据)
	 */
	@Override
	public ResponseResult findTerminalDataStreamResolveDetail(TerminalEvent terminalEvent) {

		/*
		 * 返回规要求单条数据
		 */

		String resSpeceId = terminalEvent.getResourceSpecId();
		String eventSpecId = terminalEvent.getEventSpecId();
		String terminalEventId = terminalEvent.getTerminalEventId();
		Map<String, Object> terminalEventMap = null;
		if (terminalEvent != null) {
			terminalEventMap = new HashMap<>();
			if (!StringUtils.isEmpty(terminalEventId)) {
				terminalEventMap.put("terminalEventId", terminalEventId);
			}
		}
		try {
			RequestEntity requestEntity = new RequestEntity();
			// The index name is built from the spec ids; for example, resourceSpecId 12 and
			// eventSpecId 5 give "idx12_5". Only terminalEventId is used as a filter, and just the
			// first hit is requested.
			requestEntity.setTableName("idx" + resSpeceId + "_" + eventSpecId);
			requestEntity.setType("");
			requestEntity.setMethods("");
			requestEntity.setEntity(JSONObject.toJSONString(terminalEventMap));
			requestEntity.setPageSize(1);
			log.info("查询事件预处理数据详情请求参数 requestEntity:\n" + JSONObject.toJSONString(requestEntity));
			ResponseResult responseResult = esService.findEsEntityList(requestEntity);
			log.info("查询事件预处理数据详情返回数据 responseResult:\n" + JSONObject.toJSONString(responseResult));
			List parseList = new ArrayList<>();
			if (responseResult != null) {
				// The first hit's keyName field holds comma-separated "key:name" pairs. For
				// example, "temp:Temperature,hum:Humidity" yields two entries, each with key, the
				// hit's value for that key, and name. A pair without a colon throws here and is
				// rethrown as BaseException.
				List resultJsonobj = (List) responseResult.getResult();
				if (resultJsonobj.size() != 0) {
					JSONObject resultOjb = (JSONObject) resultJsonobj.get(0);
					String keyNameStr = resultOjb.getString("keyName");
					String[] keyNameArr = keyNameStr.split(",");
					for (int i = 0; i < keyNameArr.length; i++) {
						String keyName = keyNameArr[i];
						String keyArr[] = keyName.split(":");
						String value = resultOjb.getString(keyArr[0]);
						Map parseValueMap = new HashMap<>();
						parseValueMap.put("key", keyArr[0]);
						parseValueMap.put("value", value);
						parseValueMap.put("name", keyArr[1]);
						parseList.add(parseValueMap);
					}
				}
			}
			return ResponseResult.sucess(parseList);
		} catch (Exception e) {
			log.error("查询事件预处理数据详情请求参数" + e.getMessage());
			throw new BaseException("10010", e.getMessage());
		}
	}

	/**
	 * 查询事件解析后的数据(实时数据) es_terminal_event_data_parse
	 */
	@Override
	public ResponseResult findTerminalDataPointESDetail(TerminalDataPointDto terminalDataPointDto) {
		// Sets no paging, sort or time range, so whatever EsService applies by default decides how
		// many documents come back and in what order.
		TerminalDataPoint terminalDataPoint = transformationParametersFroTerminalEventDto(terminalDataPointDto);
		Map<String, Object> terminalEventMap = null;
		if (terminalDataPoint != null) {
			terminalEventMap = CommonUtils.beanToMap(terminalDataPoint);
			if (terminalDataPointDto.getResourceIdInArr() != null
					&& terminalDataPointDto.getResourceIdInArr().size() != 0) {
				terminalEventMap.put("resourceId", terminalDataPointDto.getResourceIdInArr());
			}
		}
		try {
			RequestEntity requestEntity = new RequestEntity();
			requestEntity.setTableName("es_terminal_event_data_parse");
			requestEntity.setType("");
			requestEntity.setMethods("");
			requestEntity.setEntity(JSONObject.toJSONString(terminalEventMap));
			log.info("查询解析后事件数据详情请求参数 requestEntity:\n" + JSONObject.toJSONString(requestEntity));
			return esService.findEsEntityList(requestEntity);
		} catch (Exception e) {
			log.error("查询解析后事件数据详情异常" + e.getMessage());
			throw new BaseException("10010", e.getMessage());
		}
	}

	/**
	 * 查询事件解析后的数据(实时数据) es_terminal_event_data_parse
	 * 
	 * 获取resourceIdInArr 查询最新一条数据
	 */
	@Override
	public JSONArray findTerminalEventDataParseInResourceIdsLastData(TerminalDataPointDto terminalDataPointDto) {
		// Runs one query per id in resourceIdInArr, each returning the newest document, and
		// appends the results in list order. Returns an empty array when the DTO yields no filter
		// map or the list is null.
		TerminalDataPoint terminalDataPoint = transformationParametersFroTerminalEventDto(terminalDataPointDto);

		List resourceIdInArr = terminalDataPointDto.getResourceIdInArr();
		JSONArray returnJsonArr = new JSONArray();
		Map<String, Object> terminalEventMap = null;
		RequestEntity requestEntity = null;
		if (terminalDataPoint != null) {
			terminalEventMap = CommonUtils.beanToMap(terminalDataPoint);
			if (resourceIdInArr != null) {

				for (int i = 0; i < resourceIdInArr.size(); i++) {
					// The same filter map is reused, so each iteration overwrites resourceId with
					// the next id while the other filters stay fixed.
					terminalEventMap.put("resourceId", resourceIdInArr.get(i));
					Timestamp ts = null;
					Timestamp te = null;

					try {
						requestEntity = new RequestEntity();
						requestEntity.setTableName("es_terminal_event_data_parse");
						requestEntity.setType("");
						requestEntity.setMethods("");
						requestEntity.setEntity(JSONObject.toJSONString(terminalEventMap));
						if (!StringUtils.isEmpty(terminalDataPointDto.getStartTime())) {
							ts = TimestampUtils.dateTimeStringToTimestamp(terminalDataPointDto.getStartTime());
							requestEntity.setStartTime(ts.getTime() + "");
						}
						if (!StringUtils.isEmpty(terminalDataPointDto.getEndTime())) {
							te = TimestampUtils.dateTimeStringToTimestamp(terminalDataPointDto.getEndTime());
							requestEntity.setEndTime(te.getTime() + "");
						}
						if (ts != null || te != null) {
							requestEntity.setTimeFieldName("eventTime");
						}
						requestEntity.setPageSize(1);
						requestEntity.setSortFieldName("eventTime");
						requestEntity.setSortType("desc");
						log.info("requestEntity:\n" + JSONObject.toJSONString(requestEntity));
						ResponseResult responseResult = esService.findEsEntityList(requestEntity);
						if (responseResult != null && responseResult.getResult() != null) {
							// Serializing and reparsing the result turns it into JSONObjects
							// appended to the combined array.
							returnJsonArr.addAll(JSONArray.parseArray(JSONObject.toJSONString(responseResult.getResult())));
						}
					} catch (Exception e) {
						// A failure for any one id aborts the whole call, discarding results
						// already collected.
						throw new BaseException("10010", e.getMessage());
					}

				}

			}

		}
		return returnJsonArr;
	}
}
