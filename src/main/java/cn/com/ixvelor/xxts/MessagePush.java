package cn.com.ixvelor.xxts;

/**
 * 推送消息（首页只用作字段类型）
 */
public class MessagePush {
}
