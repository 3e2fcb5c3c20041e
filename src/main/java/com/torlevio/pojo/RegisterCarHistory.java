package com.torlevio.pojo;

// 등록 차량 내역 한 건 (RegisterCarHistoryList의 항목)
public class RegisterCarHistory {
}
