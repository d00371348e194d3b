package com.garneno.wotu.data.jpa;

import com.github.yitter.contract.IdGeneratorOptions;
import com.github.yitter.idgen.YitIdHelper;

import java.net.Inet4Address;
import java.net.UnknownHostException;

public class IdHelper
{
    private static IdHelper instance;

    static
    {
        try
        {
            instance = new IdHelper();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
    }

    private IdHelper() throws UnknownHostException
    {
        byte[] ip = Inet4Address.getLocalHost().getAddress();
        int i = ((ip[2] & 0x01) << 8) | (ip[3] & 0xff); // the address's low 9 bits, unique within a /23 network
        System.out.println("id:" + i);

        // 创建 IdGeneratorOptions 对象，在构造函数中传入 WorkerId：
        IdGeneratorOptions options = new IdGeneratorOptions((short) i);
        // Nine bits allow worker ids 0 to 511, which covers the low 9 bits of the address.
        options.WorkerIdBitLength = 9; // WorkerId（机器ID）位长
        // 保存参数：
        YitIdHelper.setIdGenerator(options);
    }

    public static IdHelper getInstance()
    {
        // Returns null if the local host lookup failed in the static block.
        return instance;
    }

    public long nextId()
    {
        return YitIdHelper.nextId();
    }
}
