#include "[!SYSTEM_INTERFACE_NAME].h"
#include "PDOConfig.h"

[!PDO_CONFIG_DECLARATION]

enum
{
	[!NUM_DOMAIN_ENTRIES_DEF]
};

static ec_master_t *master = NULL;
// Every domain registers its entries in this one master domain, so all offsets point into domain_pd.
static ec_domain_t *domain = NULL;
static uint8_t *domain_pd = NULL;
static UINT32 controlPeriodNs = 0;
static UINT64 appTimeNs = 0;
[!DOMAIN_DECLARE_BLOCK]

[!FUNC_DOMAIN_REGISTER_BLOCK]

// CiA 402: the control word that takes a drive from the state in its status word toward Operation enabled
static UINT16 nextControlWord(UINT16 statusWord)
{
	if ((statusWord & 0x4f) == 0x08) return 0x80;	// Fault: fault reset
	if ((statusWord & 0x4f) == 0x40) return 0x06;	// Switch on disabled: shutdown
	if ((statusWord & 0x6f) == 0x21) return 0x07;	// Ready to switch on: switch on
	return 0x0f;	// enable operation
}

// distributed clocks: the application time advances one control period a cycle
static void syncEcatMaster(void)
{
	appTimeNs += controlPeriodNs;
	ecrt_master_application_time(master, appTimeNs);
	ecrt_master_sync_reference_clock(master);
	ecrt_master_sync_slave_clocks(master);
}

int [!SYSTEM_INTERFACE_NAME]::init(UINT32 periodNs)
{
	controlPeriodNs = periodNs;
	master = ecrt_request_master(0);
	if (!master) return -1;
	domain = ecrt_master_create_domain(master);
	if (!domain) return -1;

	[!CREATE_DOMAIN_BLOCK]

	[!SETTING_SLAVE_INFO_BLOCK]

	[!CONFIG_SLAVE_BLOCK]

	[!SLAVE_REG_ENTRY_BLOCK]

	[!CONFIG_DC_BLOCK]

	[!DOMAIN_INIT_BLOCK]

	if (ecrt_master_activate(master)) return -1;
	domain_pd = ecrt_domain_data(domain);

	[!DOMAIN_GET_PTR_BLOCK]
	return 0;
}

void [!SYSTEM_INTERFACE_NAME]::readBuffer()
{
	ecrt_master_receive(master);
	ecrt_domain_process(domain);
	[!ECAT_AXES_READ_DATA_BLOCK]
}

void [!SYSTEM_INTERFACE_NAME]::readBuffer(int entry, void *data)
{
	switch (entry)
	{
	[!ECAT_READ_BUFF_ADDITION_BLOCK]
	}
}

void [!SYSTEM_INTERFACE_NAME]::readSDO(int entry, void *data)
{
	switch (entry)
	{
	[!ECAT_READ_SDO_BLOCK]
	}
}

void [!SYSTEM_INTERFACE_NAME]::writeBuffer()
{
	[!ECAT_AXES_WRITE_DATA_BLOCK]
	ecrt_domain_queue(domain);
	[!DC_MASTER_SYNC]
	ecrt_master_send(master);
}

void [!SYSTEM_INTERFACE_NAME]::writeBuffer(int entry, void *data)
{
	switch (entry)
	{
	[!ECAT_WRITE_BUFF_ADDITION_BLOCK]
	}
}

void [!SYSTEM_INTERFACE_NAME]::writeSDO(int entry, void *data)
{
	switch (entry)
	{
	[!ECAT_WRITE_SDO_BLOCK]
	}
}

bool [!SYSTEM_INTERFACE_NAME]::isConnected()
{
	[!ECAT_AXES_CHECK_CONNECTION_BLOCK]
	return true;
}
