package com.talrelin.yak.msgparser.textmsg;

/**
 * 自定义格式的元素接口。对于复杂格式或不规则的字段定义，如：银行账号；
 * <p>
 * -----------------------------------------------------------------------------
 * 规则范例：
 * 
 * <pre>
 *   &lt;groovy phase=&quot;decode&quot; index=&quot;0.1&quot; &gt;
 *      &lt;resource&gt;groovy/bindbeans-enums-global-groovy.xml&lt;/resource&gt;
 *       &lt;data key=&quot;bcMap&quot; type=&quot;String&quot;/&gt;
 *       &lt;data key=&quot;bcStr&quot; type=&quot;String&quot;/&gt;
 *       &lt;data key=&quot;bcArr&quot; type=&quot;String[]&quot;/&gt;
 *       &lt;data key=&quot;bcList&quot; type=&quot;String&quot;/&gt;
 *       &lt;data key=&quot;mj&quot; type=&quot;String&quot;/&gt;
 *       &lt;text&gt;
 *          &lt;![CDATA[bcMap=[\'A\':\'Class A Farmer\',\'B\':\'Class B Farmer\',\'C\':\'Class C Farmer\'];\nbcStr=\'ABCDEFG\';\nbcArr=[\'ABCDEFG\'] as String[];\nbcList=[\'ABCDEFG\'];\nmj=BController.decrease(\'ABCDEFG\',3)]]&gt;
 *       &lt;/text&gt;
 *   &lt;/groovy&gt;
 *   
 *   &lt;field name=&quot;id&quot; fieldType=&quot;mj&quot; index=&quot;0&quot; type=&quot;string&quot; parserClass=&quot;my.demo.StringField&quot;&gt;
 *       &lt;format&gt;
 *          &lt;param name=&quot;length&quot;&gt;6&lt;/param&gt;
 *          &lt;param name=&quot;padchar&quot;&gt;0&lt;/param&gt;
 *       &lt;/format&gt;
 *   &lt;/field&gt;
 *   
 *   &lt;!--
 *       @配置示例<br>
 *       &lt;field class="com.talrelin.yak.msgparser.textmsg.CustomField" fieldType="xx">
 *           &lt;bindings>
 *                &lt;binding property="classA" expression="map.A" />
 *                &lt;binding property="classB" expression="map.B" />
 *                &lt;binding property="classC" expression="map.C" />
 *            &lt;/bindings>
 *       &lt;/field>
 *   --&gt;
 *   &lt;bean id=&quot;mj&quot; class=&quot;my.demo.MjObjectField&quot;&gt;
 *         &lt;value binding=&quot;bcMap&quot;/&gt;
 *        &lt;value binding=&quot;bcStr&quot;/&gt;
 *        &lt;value binding=&quot;bcArr&quot;/&gt;
 *        &lt;value binding=&quot;bcList&quot;/&gt;
 *    &lt;/bean&gt;
 * </pre>
 * 
 */
public interface CustomField<T>
{

    /**
     * 编码数据，处理缓存字符串到 具体的对象的转换。
     * <p>
     * -----------------------------------------------------------<br>
     * <B>注意</B>，此刻属性已经填充完成，这些属性值可以用来作为业务参数，
     * 传递一些额外的信息。
     * @param decodeField 需要解析的字符串内容
     * @return 解析后的对象。 已经赋完所有的属性。
     */
    public T decodeField( String decodeField );

    /**
     * 重新编码回String。
     * 
     * @param bean
     *            需要转换的bean。假设期类型已经是T，否则，将转换异常。
     * @return 格式化的字符串，不要包含段落信息。
     */
    public String encodeField( T bean );
}
