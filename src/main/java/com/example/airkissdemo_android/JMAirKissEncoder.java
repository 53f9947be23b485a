/*
 * Turns an SSID and a password into a list of integers, one per UDP packet length. The list starts
 * with a guide field of 1 to 4, followed by magic, prefix and sequence fields. In those three
 * fields the upper bits of each value tag the field and the lower bits carry the data. crc8
 * computes every checksum used.
 */
package com.example.airkissdemo_android;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

/**
 * AirKiss编码：把SSID和密码编成一串UDP数据包长度（AirKissHelper按这些长度发送）
 */
public class JMAirKissEncoder
{
	/**
	 * 引导域重复20次，魔术域和前缀域各20次，序列域10次（接收端只需收到每个域的一份完整副本）
	 */
	public ArrayList<Integer> CreateAirKissEncorderWithSSID(String ssid, String pwd)
	{
		byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
		byte[] p = pwd.getBytes(StandardCharsets.UTF_8);
		// 数据：密码 + 1个随机字节 + SSID
		byte[] data = new byte[p.length + 1 + s.length];
		System.arraycopy(p, 0, data, 0, p.length);
		data[p.length] = (byte) new Random().nextInt(256);
		System.arraycopy(s, 0, data, p.length + 1, s.length);
		int ssidCrc = crc8(s);
		int pwdCrc = crc8(new byte[] { (byte) p.length });
		
		ArrayList<Integer> out = new ArrayList<Integer>();
		//引导域
		for(int r = 0; r < 20; r++)
		{
			for(int i = 1; i <= 4; i++)
				out.add(i);
		}
		//魔术域：总长度和SSID的CRC-8
		for(int r = 0; r < 20; r++)
		{
			// For example, password "secret12" and SSID "FishRoom" give 8 + 1 + 8 = 17 bytes,
			// which emit 0x01 and then 0x11.
			out.add(0x00 | (data.length >> 4) & 0xF);
			out.add(0x10 | data.length & 0xF);
			out.add(0x20 | ssidCrc >> 4);
			out.add(0x30 | ssidCrc & 0xF);
		}
		//前缀域：密码长度和它的CRC-8
		for(int r = 0; r < 20; r++)
		{
			out.add(0x40 | (p.length >> 4) & 0xF);
			out.add(0x50 | p.length & 0xF);
			out.add(0x60 | pwdCrc >> 4);
			out.add(0x70 | pwdCrc & 0xF);
		}
		//序列域：每4个字节一块，块前是（序号+块）的CRC-8低7位和序号
		for(int r = 0; r < 10; r++)
		{
			// With 17 bytes the blocks are k = 0 to 4, and the last block holds n = 1 byte. Each
			// round emits 2 + n values per block.
			for(int k = 0; k * 4 < data.length; k++)
			{
				int n = Math.min(4, data.length - k * 4);
				byte[] block = new byte[n + 1];
				block[0] = (byte) k;
				System.arraycopy(data, k * 4, block, 1, n);
				out.add(0x80 | crc8(block) & 0x7F);
				out.add(0x80 | k);
				for(int i = 1; i <= n; i++)
					out.add(0x100 | block[i] & 0xFF);
			}
		}
		return out;
	}
	
	/**
	 * CRC-8 Dallas/Maxim（多项式0x31反射为0x8C，初值0）
	 */
	private static int crc8(byte[] bytes)
	{
		int crc = 0;
		for(byte b : bytes)
		{
			// The mask stops a negative byte from sign-extending into the high bits of crc.
			crc ^= b & 0xFF;
			for(int i = 0; i < 8; i++)
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
		}
		return crc;
	}
}
