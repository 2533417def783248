package com.solsabex.framework.service.audio;

import com.solsabex.framework.service.BaseService;
import com.solsabex.framework.service.bus.IBusServiceStatusListener;

/**
 * 该接口继承自总线服务，专门用作播放器
 * 如果需要额外接受什么消息，可以自己覆盖
 */
public interface PlayerBusService extends IBusServiceStatusListener , BaseService {
}
